package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.engines.AESFastEngine;
import org.bouncycastle.crypto.engines.DESedeEngine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.tls.TlsBlockCipherCipherSuite;
import org.bouncycastle.crypto.tls.TlsCipherSuite;

// class RecordStoreMap - sorted key/value map kept in an RMS record store.
// Record 1 holds the root index (a list of PageEntry, one per page);
// every page is a record with a list of PageEntry pointing to value records.

public final class RecordStoreMap {
  private String storeName;
  private Vector records; // <PageEntry> root index
  private Vector page; // <PageEntry> cached page
  private PageEntry currentEntry; // index entry of the cached page
  private int blockSize; // maximal value size stored in a single record
  private RecordStore rs;
  private StreamUtil comparator;
  
  // ctor
  public RecordStoreMap(String name) {
    // Starts empty; open() replaces it with the entries read from record 1 when the store already
    // has records.
    this.records = new Vector();
    this.page = null;
    this.currentEntry = null;
    // Values longer than this are split into a type 3 header holding the first block plus type 4
    // records for the rest.
    this.blockSize = 64535;
    this.storeName = name; // storeName
    this.comparator = new StreamUtil(this);
  }

  // open RecordStore with specified storeName
  public final boolean open() {
    try {
      this.rs = RecordStore.openRecordStore(this.storeName, true);
      // A new store gets an empty root index as its first added record, which RMS numbers 1, so
      // the root always lives at record id 1.
      if (this.rs.getNumRecords() == 0)
        this.writeRecord(-1, null, new byte[0], 0, 0, (byte) 0, null);
      else
        this.records = this.loadPage(1);
      return true;
    }
    catch (Exception e) {
      // Any failure while opening or reading the root reports false.
      return false;
    }
  }

  // close RecordStore when it open
  public final boolean close() {
    try {
      this.rs.closeRecordStore();
      return true;
    }
    catch (Exception e) {
      return false;
    }
  }



  // methods for searching sorted vectors of PageEntry elements, used
  // by put(key, val) & get(key)
  // ---------------------------------------------------------------------->>>



  
  private PageEntry findEntry(Vector v, byte[] key, boolean isStrict) {
    // In strict mode null means the key is absent; otherwise null only for an empty vector, else
    // the entry at the last probed position.
    int pos;    
    return (pos = this.binarySearch(v, key, isStrict)) != -1
      ? ((PageEntry) v.elementAt(pos))
      : null;
  }
  
  /**
   * Keeps the vector sorted by the comparator: the entry goes just before or after the last probed
   * entry, and an equal key goes before the existing one.
   */
  private void insertEntry(Vector v, PageEntry entry) {
    int pos;
    if ((pos = this.binarySearch(v, entry.key, false)) == -1)
      v.addElement(entry);
    else {
      PageEntry current = (PageEntry) v.elementAt(pos);
      if (this.comparator.compare(entry.key, current.key) > 0)
        v.insertElementAt(entry, pos + 1);
      else
        v.insertElementAt(entry, pos);
    }
  }
  
  // returns the position of the key; if the key is absent, -1 in strict mode,
  // otherwise the last visited position (-1 for an empty vector)
  private int binarySearch(Vector vector, byte[] key, boolean strictResult) {
    int start = 0;
    int finish = vector.size();
    
    int center = -1;
    int result;
    // start moves to center, not center + 1, so the loop stops once the midpoint repeats; e.g.
    // size 2 and a key above both: center 1, then start 1, midpoint 1 again, result 1.
    while (finish > start && center != start + (finish - start) / 2) {      
      center = start + (finish - start) / 2;
      // A negative result means the probed key sorts before the searched key.
      result = this.comparator.compare(((PageEntry) vector.elementAt(center)).key, key);
      if (result == 0)
        return center;
      else if (result < 0)
        start = center;
      else
        finish = center;          
    }    
    return strictResult ? -1 : center;
  }
  
  


  
  
  

  // load collection of PageEntry objects from recordStore record with specified recordId  
  private Vector loadPage(int recordId) {
    Vector page = new Vector();
    
    try {      
      DataInputStream dis = new DataInputStream(new ByteArrayInputStream(this.rs.getRecord(recordId)));
      
      dis.readByte(); // record type, not needed here
                                         
      // The entry layout matches savePage: short key length, key bytes, int record id, short
      // count.
      while (dis.available() > 0) {
        PageEntry entry = new PageEntry();
        entry.key = new byte[dis.readShort()];
        dis.readFully(entry.key);
        entry.record = dis.readInt();
        entry.entryCount = dis.readShort();
        page.addElement(entry);
      }
    }
    catch (Exception e) {}
    // On a read error the entries parsed so far are returned, possibly none; never null.
    return page;
  }

  // save collection of PageEntry objects to record with specified recordId,
  // return recordId where it saved (record 1 always keeps its id); IOException when not written.
  private int savePage(int recordId, Vector page) throws IOException {
    ByteArrayOutputStream os = new ByteArrayOutputStream();
    DataOutputStream dos = new DataOutputStream(os);
    Enumeration enm = page.elements();
    while (enm.hasMoreElements()) {
      PageEntry entry = (PageEntry) enm.nextElement();
      // writeRecord adds only the type byte in front, because the key is null.
      dos.writeShort(entry.key.length);
      dos.write(entry.key);
      dos.writeInt(entry.record);
      dos.writeShort(entry.entryCount);
    }    
    byte[] value = os.toByteArray();
    // Record 1 is rewritten in place as type 0; every other id is a type 1 page, and -1 adds a new
    // page record.
    if (recordId == 1)
      recordId = this.writeRecord(1, null, value, 0, value.length, (byte) 0, null);
    else
      recordId = this.writeRecord(recordId, null, value, 0, value.length, (byte) 1, null);
    if (recordId == -1)
      throw new IOException("page not written");
    return recordId;
  }
  
  
  
  // writeRecord(recordId, key, data, blockPos, blockLength, recordType, pageEntry)
  
  //** recordId
  //   - -1 (or any negative) - add a new record, 
  //   - otherwise update record with this recordId  
  
  //** data, blockPos, blockLength - part of data written to the RMS record.
  //    recordType = 0, 1, 3 or 4 - this part is written as it is.
  //    recordType = 2 - written as it is only if data is not longer than blockSize,
  //      otherwise the rest after the first block is split into blocks, every block
  //      goes to an additional record of type 4.
  
  //** recordType
  //    0 - root index (record 1)
  //    1 - page: list of PageEntry elements
  //    2 - value with key
  //    3 - header of a split value: key, list of block record ids and the first block
  //    4 - block of a split value
  
  //** pageEntry - if not null, receives the record type actually written
  
  // result
  //   - id of the record in RMS, where this data is written, or -1 on error.
  
  private int writeRecord(int recordId, byte[] keyBuff, byte[] data, int blockPos, int blockLength, byte recordType, PageEntry pageEntry) {
    
    byte rmsRecordType = recordType;
    // -1 means no key: neither a key length nor key bytes are written.
    short keyBuffLength = (short) (keyBuff != null ? keyBuff.length : -1);
    
    byte[] blockData = null;
    // blockData stays null only for an oversized type 2 value, which the split branch below fills
    // in.
    if (
      // these types not blocked
      recordType == (byte) 1 ||
      recordType == (byte) 0 ||
      recordType == (byte) 3 ||
      recordType == (byte) 4 ||
      // type 2 value may be not blocked
      (recordType == (byte) 2 && data.length <= blockSize)
    ) {
      blockData = data;
    }
    
    // block records store no key length
    if (recordType == (byte) 4) {
      // The length is dropped but the two placeholder key bytes are still written, so a block
      // record is type byte, two bytes, data; readValue skips exactly 3.
      keyBuffLength = -1;
    }

    // delete block records of a previously split value
    if (recordId > 0 && recordType== (byte) 2 && pageEntry != null && pageEntry.entryCount == (short) 3) {
      
      // Only when pageEntry says the record was last written as type 3: the old header is parsed
      // for its block ids before being overwritten, so the caller must pass the entry that
      // received that type.
      try {
        DataInputStream dis = new DataInputStream(new ByteArrayInputStream(this.rs.getRecord(recordId)));
        dis.readByte();
        
        byte[] key_1 = new byte[dis.readShort()];
        dis.read(key_1, 0, key_1.length);
        
        int subNum = dis.readShort();
        for (int i = 0; i < subNum; i++) {
          this.rs.deleteRecord(dis.readInt());
        }        
      }
      catch (Exception e) {}
    }

    
    // create multiple records
    if (recordType == (byte) 2 && data.length > blockSize) {
      // E.g. blockSize 64535 and 150000 bytes: blocks start at 64535 and 129070 with lengths 64535
      // and 20930; bytes 0 to 64534 stay in the header.
      Vector subrecords = new Vector(); // <Integer>
      for (int i = blockSize; i < data.length; i += blockSize) {
        int subRecId = this.writeRecord(-1, new byte[] {0, 0}, data, i, Math.min(blockSize, data.length - i), (byte)4, null);
        subrecords.addElement(new Integer(subRecId));
      }      
      try {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(os);
        // Header data: short block count, int block ids, then the first blockSize bytes of the
        // value.
        dos.writeShort(subrecords.size());
        Enumeration subEnm = subrecords.elements();
        while (subEnm.hasMoreElements())
          dos.writeInt(((Integer) subEnm.nextElement()).intValue());                
        dos.write(data, 0, blockSize);
                
        blockData = os.toByteArray();
        
        // blockLength now covers the whole header, which is written from blockPos; put always
        // passes 0 there.
        blockLength = blockData.length;
        
        // indicate structured header block
        rmsRecordType = (byte) 3;
      }
      catch (Exception e) {}
    }
    
    // write record with newly constructed data
    try {
      ByteArrayOutputStream os = new ByteArrayOutputStream();
      DataOutputStream dos = new DataOutputStream(os);
      // Record layout: type byte, optional short key length, key bytes, data.
      dos.write(rmsRecordType);
      if (keyBuffLength >= 0)
        dos.writeShort(keyBuffLength);
      if (keyBuff != null)
        dos.write(keyBuff);  
      dos.write(blockData, blockPos, blockLength);
      byte[] rmsData = os.toByteArray();
      
      // Only negative ids add a record; any other id is overwritten.
      if (recordId >= 0)
        this.rs.setRecord(recordId, rmsData,0, rmsData.length);
      else // insert record
        recordId = this.rs.addRecord(rmsData,0, rmsData.length);
      
      // write back results
      if (pageEntry != null)
        pageEntry.entryCount = (short) rmsRecordType;

      
    }
    catch (Exception e) {
      // Block records added or deleted above are not undone here.
      return -1;
    }
    return recordId;
  }
  
  // reads the value of a type 2 or type 3 record; the record type is stored in valueRecord.entryCount
  
  private byte[] readValue(PageEntry valueRecord) {
    try {
      DataInputStream dis = new DataInputStream(
        new ByteArrayInputStream(this.rs.getRecord(valueRecord.record))
      );
      
      // record type
      byte recordType = dis.readByte();
      // Stores the type read so put can see whether a rewrite changed it.
      valueRecord.entryCount = (short) recordType;
      
      switch (recordType) {
        // just data - return them and finish
        case 2: {
          // Skip the key: its length, then its bytes.
          dis.read(new byte[dis.readShort()]);
          byte[] data = new byte[dis.available()];
          dis.read(data);
          return data;
        }
        
        // header - load subrecords and assemble full value
        case 3: {
          byte[] key1 = new byte[dis.readShort()];
          dis.read(key1, 0, key1.length);
          int[] subrecords = new int[dis.readShort()];
          for (int i = 0; i < subrecords.length; i++)
            subrecords[i] = dis.readInt();
          // What remains after the block ids is the first block.
          byte[] data = new byte[dis.available()];
          dis.read(data);
          
          ByteArrayOutputStream os = new ByteArrayOutputStream();
          DataOutputStream dos = new DataOutputStream(os);
          dos.write(data);
          for (int i = 0; i < subrecords.length; i++) {
            byte[] subdata = this.rs.getRecord(subrecords[i]);
            // skip record type and the two placeholder key bytes
            dos.write(subdata, 3, subdata.length - 3);
          }          
          return os.toByteArray();
        }
        default:
          // Other record types hold no value and read like a missing key.
          return null;
      }
    }
    catch (Exception e) {
      return null;
    }
  }













  // returns any byte[] data by key stored in this store. Returns "null" if key not found.

  public final synchronized byte[] get(byte[] key) {
    try {
      PageEntry nextEntry;
      // Non-strict root lookup picks the page covering the key, or a neighbour; with an empty root
      // it yields null, and reading its record throws, which the catch turns into null.
      if ((nextEntry = findEntry(this.records, key, false)) != this.currentEntry) {
        this.page = loadPage(nextEntry.record);
        this.currentEntry = nextEntry;
        // A root entry's entryCount holds its page size, refreshed on every page load.
        this.currentEntry.entryCount = (short) this.page.size();
      }
      if (page == null) // not found 
        return null;
        

      // find pageEntry by key
      PageEntry pageEntry = findEntry(this.page, key, true);
      if (pageEntry == null)
        return null;        
      return readValue(pageEntry);
    }
    catch (Exception e) {
    }
    return null;
  }
  




  // stores data under key; pages with more than 50 entries are split in two.
  // Returns false when the store could not be written; no index entry then points to a missing record.
  public final synchronized boolean put(byte[] key, byte[] data) {
    
  try {

    PageEntry found;

    // root index is empty
    if ((found = findEntry(this.records, key, false)) == null) {
      
      // create new page
      this.page = new Vector();

      // create new record PageEntry in collection==map
      PageEntry newPageEntry = new PageEntry();      
      newPageEntry.record = this.writeRecord(
        -1, // insert new record
        key, 
        data, 
        0, // position from
        data.length, // block size
        (byte) 2, // value record
        newPageEntry); // receives the written record type
      if (newPageEntry.record == -1)
        return false;
      
      newPageEntry.key = key;
      this.page.addElement(newPageEntry);
      // A root entry's key is the smallest key of its page; here it is the only key.
      this.currentEntry = new PageEntry();
      this.currentEntry.key = key;
      // The page record is written before the root index, so record 1 never names a page id that
      // was not yet written.
      currentEntry.record = savePage(-1, page);
      currentEntry.entryCount = (short) this.page.size();
      this.records.addElement(this.currentEntry);
      this.savePage(1, records);      
      return true;
    }
    
    // obtain current PageEntry
    else {
      
      // accessed page is not the cached one    
      if (found != this.currentEntry) {
        this.page = this.loadPage(found.record);
        this.currentEntry = found;
        this.currentEntry.entryCount = (short) this.page.size();
      }      
      
      // Search element in current cached page      
      found = this.findEntry(this.page, key, true);

      // element with key specified not found yet
      if (found == null) {
        PageEntry newEntry = new PageEntry();
        // The value record is written before any page refers to it.
        newEntry.record = this.writeRecord(-1, key, data, 0, data.length, (byte) 2, newEntry);
        if (newEntry.record == -1)
          return false;
        newEntry.key = key;
        this.insertEntry(this.page, newEntry);
        // save current page
        if (this.page.size() <= 50) {
          this.savePage(this.currentEntry.record, this.page);
          this.currentEntry.entryCount = (short) this.page.size();
          // A key sorting before the page's first key becomes its root entry key, so the root
          // index is rewritten too.
          if  (this.comparator.compare(newEntry.key, this.currentEntry.key) < 0) {
            this.currentEntry.key = newEntry.key;
            this.savePage(1, this.records);
          }                  
        }
        
        // split and resave current page
        else {
          // Split: the upper half from size / 2 moves to a new page; e.g. 51 entries keep 25 and
          // move 26.
          Vector copy = new Vector();
          int max = this.page.size();
          for (int i = this.page.size() / 2; i < max; i++)
            copy.addElement(this.page.elementAt(i));
          // Removes from the end as many entries as were copied.
          for (int i = this.page.size() / 2; i < max; i++)
            this.page.removeElementAt(this.page.size() - 1);
          this.savePage(this.currentEntry.record, this.page);
          this.currentEntry.entryCount = (short) this.page.size();
          PageEntry copyEntry = new PageEntry();
          copyEntry.record = this.savePage(-1, copy);
          // The new page's root entry takes its first key and is inserted in sorted order.
          copyEntry.key = ((PageEntry) copy.elementAt(0)).key;
          copyEntry.entryCount = (short) copy.size();
          this.insertEntry(this.records, copyEntry);
          this.savePage(1, this.records);
        }
      }
      // found element
      else {
        // The page stores each value's record type, so it only needs saving when writeRecord
        // changed it between 2 and 3.
        short oldCount = found.entryCount;
        // the record type may change between plain and split value
        if (this.writeRecord(found.record, key, data, 0, data.length, (byte) 2, found) == -1)
          return false;
        if (found.entryCount != oldCount) {
          this.savePage(this.currentEntry.record, this.page);
        }
      }
    }
    return true;
   }
   catch (Exception e) {
     return false;
   }
  }



  /**
   * Leaves storeName, records and comparator unset; the map operations need the named constructor.
   */
  public RecordStoreMap() {

  }

  
  
  
  
  /**
   * Each value goes out as a 16-bit number after a 16-bit byte count; 9 values give a count of 18.
   */
  public static void writeCipherSuites(OutputStream os) throws IOException {
    // writes a length-prefixed list of 16-bit values
    int data[] = new int[] { '9', '8', '3', '2', 0x16, 0x13, '5', '/', 0xA};
    StreamUtil.writeShort(2 * data.length, os);
    for (int i = 0; i < data.length; i++)
      StreamUtil.writeShort(data[i], os);
  }


  /**
   * AES in CBC mode for each direction with SHA-1 MACs; keySize is passed through.
   */
  public static TlsCipherSuite createCipher(int keySize, short keyExchange) {
    return new TlsBlockCipherCipherSuite(
      newAesCipher(), newAesCipher(),
      new SHA1Digest(), new SHA1Digest(), 
      keySize, keyExchange
    ) {};
  }
  
  /**
   * Triple DES in CBC mode with SHA-1 MACs and a fixed key size of 24.
   */
  public static TlsCipherSuite createCipher(short keyExchange) {
    return new TlsBlockCipherCipherSuite(newDesEdeCipher(), newDesEdeCipher(), new SHA1Digest(), new SHA1Digest(), 24, keyExchange) {};
  }
  
  /**
   * A new cipher per call, so the two directions share no state.
   */
  private static CBCBlockCipher newAesCipher() {
    return new CBCBlockCipher(new AESFastEngine());
  }

  private static CBCBlockCipher newDesEdeCipher() {
    return new CBCBlockCipher(new DESedeEngine());
  }

}
