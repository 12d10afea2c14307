/*
 * Pairs a view that shows toasts and receives its presenter with a presenter that writes the log
 * file.
 */
package com.landario.hiddenmenu;

import android.content.Context;

public interface HiddenMenuContract {
    interface View {
        void setPresenter(Presenter presenter);

        void toastShow(String doToast);
    }

    interface Presenter {
        /**
         * Returns the path of the saved log file.
         */
        String saveLog(Context context);
    }
}
