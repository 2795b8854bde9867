package unnamed;

// entry of a RecordStoreMap index or page: key, record id and
// either the entry count of a page or the type of a value record
public final class PageEntry {
  byte[] key;
  int record;
  /**
   * For a value entry this holds the record type last written: 2 for a plain value, 3 for a split
   * one.
   */
  short entryCount = 0; // page size or record type
}
