/*
 * Follows one linphone call on screen. onCreate reads the caller details from the extras, takes
 * the newest active call from CallController's core, and registers a listener that ignores every
 * other call. showState turns each state into one of four texts. For an outgoing call, the remote
 * user name and a flag go to BuddyStore. The screen closes with result 1 when no call is found and
 * when the followed call ends or fails, and onDestroy removes the listener.
 */
package com.taltador;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.taltador.buddy.R;
import com.taltador.buddyLibs.CallController;
import com.taltador.buddySupportMods.BuddyStore;
import com.taltador.buddySupportMods.CallUtils;

import java.util.List;

import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreListenerBase;

/**
 * The call in progress: the name, number and picture its opener passes, the state the core
 * reports, and a hang-up button. For an outgoing call the called number and this screen's flag are
 * stored, so Home_4 asks for the call's cost when the user is back. Closes with result 1 when the
 * call ends.
 */
public class CallingScreen extends Activity {
    TextView nameText, numberText, stateText;
    ImageView photoView;
    Button hangUpButton;
    /**
     * Compared by identity in the listener, so events for any other call are ignored.
     */
    LinphoneCall call;
    /**
     * Kept so onDestroy removes exactly this listener; it stays null when onCreate closes early.
     */
    private LinphoneCoreListenerBase coreListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.calling_screen);
        nameText = (TextView) findViewById(R.id.txtCallName);
        numberText = (TextView) findViewById(R.id.txtCallNumber);
        stateText = (TextView) findViewById(R.id.txtCallState);
        photoView = (ImageView) findViewById(R.id.imgCallPhoto);
        hangUpButton = (Button) findViewById(R.id.btnHangUp);

        Bundle bundle = getIntent().getExtras();
        String number = bundle.getString("PhoneNumberofCalling");
        String name = bundle.getString("NameofCalling");
        String imageUrl = bundle.getString("imageurl");
        // A null or empty name falls back to the number.
        nameText.setText(TextUtils.isEmpty(name) ? number : name);
        numberText.setText(number);
        if (!TextUtils.isEmpty(imageUrl))
            Picasso.with(this).load(imageUrl).into(photoView, null);

        // The newest call is the one just placed or answered.
        List<LinphoneCall> calls = CallController.isReady() ? CallUtils.getActiveCalls(CallController.getCore()) : null;
        // With no core or no call, the screen closes with the same result as an ended call, before
        // any listener is added.
        if (calls == null || calls.isEmpty()) {
            setResult(1);
            finish();
            return;
        }
        call = calls.get(calls.size() - 1);
        showState(call.getState());
        // A missing extra reads as 0 and counts as outgoing; IncomingCall passes 1, so answered
        // calls skip this.
        if (bundle.getInt("incomingOrOut", 0) == 0) {
            BuddyStore store = new BuddyStore(this);
            // The stored number is the user part of the call's remote address, not the number
            // extra.
            store.setCalledNumber(call.getRemoteAddress().getUserName());
            store.setCallingScreen(true);
        }
        coreListener = new LinphoneCoreListenerBase() {
            @Override
            public void callState(LinphoneCore lc, LinphoneCall changed, LinphoneCall.State state, String message) {
                if (changed != call)
                    return;
                showState(state);
                // Only CallEnd and Error close the screen; CallReleased and every other state only
                // change the text.
                if (state == LinphoneCall.State.CallEnd || state == LinphoneCall.State.Error) {
                    setResult(1);
                    finish();
                }
            }
        };
        CallController.getCore().addListener(coreListener);
        hangUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The screen does not close here; it closes when the resulting CallEnd event
                // reaches the listener.
                CallController.getCore().terminateCall(call);
            }
        });
    }

    private void showState(LinphoneCall.State state) {
        switch (state) {
            case Connected:
            case StreamsRunning:
            case Resuming:
                stateText.setText(getString(R.string.call_connected));
                break;
            case Pausing:
            case Paused:
                stateText.setText(getString(R.string.call_on_hold));
                break;
            case CallEnd:
            case CallReleased:
            case Error:
                stateText.setText(getString(R.string.call_ended));
                break;
            default:
                // Every state not listed above shows the calling text.
                stateText.setText(getString(R.string.call_calling));
        }
    }

    @Override
    protected void onDestroy() {
        // The core is fetched with getCoreIfAvailable and null-checked here, unlike onCreate,
        // since this may run when no core is available.
        LinphoneCore lc = CallController.getCoreIfAvailable();
        if (lc != null && coreListener != null)
            lc.removeListener(coreListener);
        super.onDestroy();
    }
}
