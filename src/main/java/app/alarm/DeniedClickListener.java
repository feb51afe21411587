package app.alarm;

import android.content.DialogInterface;

import com.quadalia.version2.MainActivity;

/**
 * Answers the pending call with the text "denied" and requests no permission.
 */
public final class DeniedClickListener implements DialogInterface.OnClickListener {
    public final j0.o_2 result;

    public DeniedClickListener(V.c_2 replyResult) {
        this.result = replyResult;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        j0.i_2 methodChannel2 = MainActivity.methodChannel;
        j0.o_2 $result = this.result;
        a0.e_2.h($result, "$result");
        ((V.c_2) $result).c("denied");
    }
}
