// Stand-in for the vivo push SDK's action listener (not served by a registry); state 0 is success.
package com.vivo.push;

public interface IPushActionListener {

    void onStateChanged(int state);
}
