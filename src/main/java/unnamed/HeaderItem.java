/*
 * Shared header label, created once and centred at the top with fixed colours and the theme's
 * header text colour; it takes no height until an icon is set.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class HeaderItem extends Label {
  private static HeaderItem instance;
  
  public static HeaderItem getInstance( final int id ) {
    if ( instance == null ) {
      instance = new HeaderItem();
    }
    return instance;
  }
  
  private HeaderItem() {
    super( "" );
    super.setBackground( 14540287 );
    super.setForeground( 14540287 );
    super.textColor = Theme.headerColor;
    super.alignment = Graphics.HCENTER | Graphics.TOP;
    super.marginX = 0;
    super.marginY = 1;
    super.setFocusable( true );
  }
  
  public final int getPreferredHeight( final Graphics g ) {
    return ( this.icon == null ) ? 0 : super.getPreferredHeight( g );
  }
}
