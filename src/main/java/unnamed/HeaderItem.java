package unnamed;

import javax.microedition.lcdui.Graphics;

public final class HeaderItem extends Label {
  private Layout layout;
  private static HeaderItem instance;
  
  public static HeaderItem getInstance( final int id ) {
    if ( instance == null ) {
      instance = new HeaderItem();
    }
    return instance;
  }
  
  private HeaderItem() {
    super( "" );
    this.layout = null;
    super.setBackground( 14540287 );
    super.setForeground( 14540287 );
    super.textColor = Theme.headerColor;
    super.alignment = 17;
    super.marginX = 0;
    super.marginY = 1;
    super.setFocusable( true );
    this.layout = (Layout)LayoutFactory.create( LayoutFactory.MODE );
    Display.getScreen().getWidth();
    LayoutFactory.prepare();
    Display.getScreen().getHeight();
    Layout.measure();
    new LayoutParams( (byte)0 );
    LayoutFactory.finish();
  }
  
  public final int getPreferredHeight( final Graphics g ) {
    return ( this.icon == null ) ? 0 : super.getPreferredHeight( g );
  }
}
