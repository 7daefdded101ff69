package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class BaseWidget {
    // ui object visibility flag
    public boolean visible = true;
    // whether the widget has been released
    public boolean released = false;

    // renders widget
    abstract void paint(Graphics g, long tick);
    
    // release widget
    void release() {
        released = true;
    }
    
    // new array of specified size for widget
    abstract BaseWidget[] createArray(int capacity);
    
    // adds widget to collection array, extending if needed
    public final BaseWidget[] append(BaseWidget[] items, BaseWidget widget) {
        if (items == null) {
            items = createArray(5);
        }
        int last = -1;
        for (int i = items.length; --i >= 0;) {
            if (items[i] != null) {
                last = i;
                break;
            }
        }
        if (last == items.length - 1) {
            final BaseWidget[] grown = createArray(items.length + 5);
            for (int j = items.length; --j >= 0;) {
                grown[j] = items[j];
            }
            items = grown;
        }
        items[last + 1] = widget;
        return items;
    }
}
