/*
 * Shows a cancelable alert dialog built from bundled arguments and reports the user's choice as an
 * Integer on a shared Observable. The answer source captures its AsyncEmitter when it is first
 * subscribed. Button clicks and any dismissal call emit, which sends one value and completes,
 * while onDestroy completes without a value. Callers configure the fragment through newInstance
 * and setOutsideTouchDismissesDialog before the dialog is created. They subscribe through
 * observeAnswer before the user can answer, since emit does nothing while no emitter is held.
 */
package com.teldarel.mbta.app.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import rx.AsyncEmitter;
import rx.Observable;
import rx.functions.Action0;
import rx.functions.Action1;

/**
 * A {@link DialogFragment} that implements a confirmation dialog with a number
 * of buttons which can be chosen from.
 *
 * Use {@link #newInstance(int, CharSequence, CharSequence, int...)} to provide
 * dialog configuration arguments, including icon, title, message, and up to 3
 * button texts.
 *
 * Obtain the user's answer via {@link #observeAnswer()}.
 *
 * The presentation of the dialog to the user might be terminated externally and
 * simultaneously with user's answer, so use appropriate subscription methods of
 * the resulting {@link Observable} and be mindful about making duplicate
 * operations with the user's answer.
 */
public class ConfirmationFragment extends DialogFragment {

    private static final String ARG_ICON = "_icon_";
    private static final String ARG_TITLE = "_title_";
    private static final String ARG_MESSAGE = "_message_";
    private static final String ARG_BUTTONS = "_buttons_";

    public static final String DEFAULT_TAG = "_conf_dialog_tag_";

    /**
     * Values sent to subscribers are 1 for the first button and 0 for the third; -1 is sent both
     * for the second button and for any dismissal.
     */
    public static final int POSITIVE_ANSWER = 1;
    public static final int NEUTRAL_ANSWER = 0;
    public static final int NEGATIVE_ANSWER = -1;

    /**
     * Read only in onCreateDialog, so setOutsideTouchDismissesDialog takes effect only when called
     * before the dialog is created.
     */
    private boolean outsideTouchDismissesDialog;
    /**
     * The emitter callback runs when the shared stream gets its first subscriber; DROP discards
     * values that a subscriber has not requested.
     */
    private Observable<Integer> answerObservable = Observable.fromEmitter(
            new Action1<AsyncEmitter<Integer>>() {
                @Override public void call(AsyncEmitter<Integer> em) {
                    answerEmitter = em;
                }
            }, AsyncEmitter.BackpressureMode.DROP);
    /**
     * Null until the first subscription, and reset to null when the shared upstream subscription
     * is unsubscribed.
     */
    private AsyncEmitter<Integer> answerEmitter;

    public static ConfirmationFragment newInstance(@DrawableRes int icon, CharSequence title,
            CharSequence message, @StringRes int... buttonTexts) {
        ConfirmationFragment fragment = new ConfirmationFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_ICON, icon);
        args.putCharSequence(ARG_TITLE, title);
        args.putCharSequence(ARG_MESSAGE, message);
        args.putIntArray(ARG_BUTTONS, buttonTexts);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Wraps the source already assigned by the field initializer, which runs before this body.
     * share() makes all observers use one upstream subscription, so a single emitter serves them,
     * and doOnUnsubscribe clears that emitter when the upstream subscription ends.
     */
    public ConfirmationFragment() {
        answerObservable = answerObservable
                .doOnUnsubscribe(new Action0() {
                    @Override public void call() {
                        answerEmitter = null;
                    }
                })
                .share();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(true);
    }

    @Override
    public void onDestroy() {
        // Completes any subscribers still waiting when the fragment is destroyed without an
        // answer.
        if (answerEmitter != null) {
            answerEmitter.onCompleted();
        }
        super.onDestroy();
    }

    @NonNull @Override public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        @DrawableRes int icon = args.getInt(ARG_ICON);
        CharSequence title = args.getCharSequence(ARG_TITLE);
        CharSequence message = args.getCharSequence(ARG_MESSAGE);
        int[] buttons = args.getIntArray(ARG_BUTTONS);
        // Button texts are positional: index 0 is positive, 1 negative and 2 neutral. A missing
        // entry or 0 leaves that button out, so newInstance(icon, title, msg, R.string.ok) shows
        // only a positive button, and entries past the third are ignored.
        @StringRes int posText = (buttons != null && buttons.length > 0) ? buttons[0] : 0;
        @StringRes int negText = (buttons != null && buttons.length > 1) ? buttons[1] : 0;
        @StringRes int neutText = (buttons != null && buttons.length > 2) ? buttons[2] : 0;

        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity())
                .setIcon(icon)
                .setTitle(title)
                .setMessage(message)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override public void onDismiss(DialogInterface dialog) {
                        emit(NEGATIVE_ANSWER);
                    }
                })
                .setCancelable(true);

        if (posText != 0) {
            alertBuilder.setPositiveButton(posText,
                            new DialogInterface.OnClickListener() {
                                @Override public void onClick(DialogInterface dialogInterface, int i) {
                                    emit(POSITIVE_ANSWER);
                                }
                            });
        }
        if (negText != 0) {
            alertBuilder.setNegativeButton(negText,
                            new DialogInterface.OnClickListener() {
                                @Override public void onClick(DialogInterface dialogInterface, int i) {
                                    emit(NEGATIVE_ANSWER);
                                }
                            });
        }
        if (neutText != 0) {
            alertBuilder.setNeutralButton(neutText,
                            new DialogInterface.OnClickListener() {
                                @Override public void onClick(DialogInterface dialogInterface, int i) {
                                    emit(NEUTRAL_ANSWER);
                                }
                            });
        }

        AlertDialog alertDialog = alertBuilder.create();
        alertDialog.setCanceledOnTouchOutside(outsideTouchDismissesDialog);
        return alertDialog;
    }

    /**
     * Sends the answer followed by completion; when no emitter has been captured, the answer is
     * lost.
     */
    void emit(Integer answer) {
        if (answerEmitter != null) {
            answerEmitter.onNext(answer);
            answerEmitter.onCompleted();
        }
    }

    public void setOutsideTouchDismissesDialog() {
        outsideTouchDismissesDialog = true;
    }

    public Observable<Integer> observeAnswer() {
        return answerObservable;
    }
}
