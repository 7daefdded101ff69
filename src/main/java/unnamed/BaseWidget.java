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
    public final BaseWidget[] append(BaseWidget[] decorators, BaseWidget current) {
        if (decorators == null) {
            decorators = createArray(5);
        }
        int x = -1;
        for (int i = decorators.length; --i >= 0;) {
            if (decorators[i] != null) {
                x = i;
                break;
            }
        }
        if (x == decorators.length - 1) {
            final BaseWidget[] decorators2 = createArray(decorators.length + 5);
            for (int j = decorators.length; --j >= 0;) {
                decorators2[j] = decorators[j];
            }
            decorators = decorators2;
        }
        decorators[x + 1] = current;
        return decorators;
    }
}
