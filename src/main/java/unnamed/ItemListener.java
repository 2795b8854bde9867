/*
 * Declares a single callback, notifyItem, that receives a Widget.
 */
package unnamed;

public interface ItemListener {
    void notifyItem(Widget widget);
}
