package O5;

import android.view.View;

/**
 * Bridge SDK (mangled name kept): the channel factory a Flutter bridge is built on.
 */
public interface a_2 {
    c_2 createMethodChannel(String name, View view);
}
