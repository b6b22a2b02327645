// Stand-in for the lzy image picker's ImageItem (com.lzy.imagepicker.b.b_2 in the app's obfuscated
// calls): a = file name, b = path, d = width, e = height. Two items with the same path are the same image.
package com.lzy.imagepicker.b;

import java.io.Serializable;

public class b_2 implements Serializable {

    public String a;
    public String b;
    public int d;
    public int e;

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof b_2)) {
            return false;
        }
        return b == null ? ((b_2) o).b == null : b.equals(((b_2) o).b);
    }

    @Override
    public int hashCode() {
        return b == null ? 0 : b.hashCode();
    }
}
