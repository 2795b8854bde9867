package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.AlertType;

public final class TextResources {

  private static TextResources instance = null;

  private Hashtable entries = new Hashtable();
  
  // Data format: one entry per line
  // <key><tab><string>
  // key    - key in table (int value) as String
  // string - text for key
  
  public final void loadAll() {
    // A fresh table, so keys from an earlier language do not remain.
    entries = new Hashtable();

    // The resource name is prefix + "." + language, e.g. language X gives /common.X.
    loadTable("/common", Settings.language);

    // texts used by the theme and the user interface
    
    Theme.backLabel = getString(18);
    Theme.okLabel = getString(38);
    Theme.selectText = getString(36);
    Theme.menuText = getString(37);
    TextInputField.setCommands(getString(20), getString(38));
    UserItem.defaultTitle.setText(getString(37));
            
    // refreshing navigation
    Navigator.getInstance().refresh();    
    
  }
  
  private void loadTable(String prefix, String tableName) {
    tableName = tableName.trim();    
    
    InputStream is = getClass().getResourceAsStream(prefix + "." + tableName);
    
    try {
      ByteArrayOutputStream bos = new ByteArrayOutputStream();
      int readed;
      byte b;
      // the end of the file ends its last line too
      while ((readed = is.read()) != -1 || bos.size() > 0) {
        b = (byte) readed;
        if (readed == '\n' || readed == -1) {
          Vector lnData = StringUtil.split(StringUtil.toText(bos.toByteArray()), '\t');
          Object elm1 = lnData.elementAt(0);
          // drop the UTF-8 byte order mark
          if (((String) elm1).startsWith("\uFEFF")) {
            elm1 = ((String) elm1).substring(1);
          }
          // Lines without a tab are skipped.
          if (lnData.size() > 1) {
            Object elm2 = lnData.elementAt(1);
          
            entries.put(elm1, elm2);
          }
          bos.reset();
        }
        else
          bos.write(b);
      }
      is.close();

    }
    catch (IOException e) {
      // Display error
      XmppSession.getInstance().showAlert(
        AlertType.ERROR, 2, 2, e.getMessage()
      );
      
    }
  }
  
  private TextResources(String prefix, String tableName) {
    loadTable(prefix, tableName);
  } 
  
  public static TextResources getInstance() {
    String tableName = Settings.language;
    String prefix = "/common";
    
    // Settings.language is read only on first creation; later changes need loadAll.
    if (instance == null) {
      instance = new TextResources(prefix, tableName);
    }
    
    return instance;
  }

  public final String getString(int id) {
    // Throws NullPointerException for an id with no entry.
    return ((String) entries.get(String.valueOf(id))).trim();
  }
}
