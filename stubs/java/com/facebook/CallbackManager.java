// Stand-in for the Facebook Android SDK (called members only): hands activity results to the
// registered callbacks; the stand-in dialogs answer their callbacks directly, so it has none to hand.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return (requestCode, resultCode, data) -> false;
        }
    }
}
