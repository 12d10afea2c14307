/*
 * Dumps the device log into a text file in the app's private files directory and returns that
 * file's path. The file name joins a shortened tag and a timestamp, and the same tag is passed to
 * logcat as a filter. The view handed to the constructor is only stored.
 */
package com.landario.hiddenmenu;

import android.content.Context;

import com.landario.common.Log;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;
import java.util.regex.PatternSyntaxException;

public class HiddenMenuPresenter implements HiddenMenuContract.Presenter {
    private final HiddenMenuContract.View view;

    HiddenMenuPresenter(final HiddenMenuContract.View view) {
        // A null view fails here at construction rather than later.
        this.view = Objects.requireNonNull(view);
    }

    @Override
    public String saveLog(final Context context) {
        // The pattern gives a 14-digit stamp running from year down to second, so names sort by
        // time.
        String time = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault())
                .format(new Date(System.currentTimeMillis()));
        String tag = Log.TAG;
        try {
            if (tag.contains("_")) {
                String[] splitTagList = tag.split("_");
                // A tag such as "A_B_C" is cut to "A"; a tag that starts with an underscore would
                // leave an empty first part.
                tag = splitTagList[0];
            }
        } catch (PatternSyntaxException | NullPointerException e) {
            tag = Log.TAG;
        }
        // If the same tag is dumped twice within one second, both calls build the same path.
        String fileName = context.getFilesDir() + "/" + tag + "_" + time + ".txt";
        Log.d("fileName=" + fileName);

        try {
            String[] command = {"logcat", "-d", "-f", fileName, "-v", "time", tag, "*:*"};
            // -d dumps the buffered log and exits. exec returns as soon as logcat starts, so the
            // file may still be empty when the path is returned.
            Runtime.getRuntime().exec(command);
        } catch (IOException e) {
            // A failed exec is only logged, and the path is still returned.
            Log.e(e);
        }
        return fileName;
    }
}
