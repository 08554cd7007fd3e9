/*
 * Finds the call waiting to be answered among the core's active calls and follows it with a
 * listener. Answer and Decline only call into the core. The listener reacts to the resulting
 * states: on Connected it opens CallingScreen with the caller's details, and on CallEnd or Error
 * it closes. onDestroy removes the listener.
 */
package com.taltador;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.taltador.buddy.R;
import com.taltador.buddyLibs.CallController;
import com.taltador.buddySupportMods.CallUtils;

import org.linphone.core.LinphoneAddress;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreException;
import org.linphone.core.LinphoneCoreListenerBase;

/**
 * The pending incoming call: the caller, answer and decline. Once the call is answered, here or by
 * the home screen's call button, CallingScreen takes over; the screen closes when the call ends.
 */
public class IncomingCall extends Activity {
    TextView nameText, numberText;
    Button answerButton, declineButton;
    LinphoneCall call;
    private LinphoneCoreListenerBase coreListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.incoming_call);
        nameText = (TextView) findViewById(R.id.txtCallerName);
        numberText = (TextView) findViewById(R.id.txtCallerNumber);
        answerButton = (Button) findViewById(R.id.btnAnswer);
        declineButton = (Button) findViewById(R.id.btnDecline);

        LinphoneCore lc = CallController.getCoreIfAvailable();
        if (lc != null) {
            // Each IncomingReceived call overwrites the previous one, so with several the last one
            // listed wins; with no core, call stays null.
            for (LinphoneCall pending : CallUtils.getActiveCalls(lc)) {
                if (pending.getState() == LinphoneCall.State.IncomingReceived)
                    call = pending;
            }
        }
        // Closing here skips the listener, so coreListener stays null for onDestroy.
        if (call == null) {
            finish();
            return;
        }
        final LinphoneAddress caller = call.getRemoteAddress();
        // A null display name falls back to the user name.
        nameText.setText(caller.getDisplayName() == null ? caller.getUserName() : caller.getDisplayName());
        numberText.setText(caller.getUserName());
        coreListener = new LinphoneCoreListenerBase() {
            @Override
            public void callState(LinphoneCore lc, LinphoneCall changed, LinphoneCall.State state, String message) {
                if (changed != call)
                    return;
                // The hand-off waits for the Connected state, not the Answer tap.
                if (state == LinphoneCall.State.Connected) {
                    Intent intent = new Intent(IncomingCall.this, CallingScreen.class);
                    // No image URL is passed, so CallingScreen shows no picture; the name is the
                    // text already resolved above.
                    intent.putExtra("NameofCalling", nameText.getText().toString());
                    intent.putExtra("PhoneNumberofCalling", caller.getUserName());
                    intent.putExtra("openOnlyIncoming", true);
                    // 1 marks the call as incoming, so CallingScreen does not store a called
                    // number.
                    intent.putExtra("incomingOrOut", 1);
                    startActivity(intent);
                    finish();
                } else if (state == LinphoneCall.State.CallEnd || state == LinphoneCall.State.Error) {
                    finish();
                }
            }
        };
        // lc is non-null here, since call can only have been found through it.
        lc.addListener(coreListener);
        answerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // If accepting throws, the trace is printed and the screen stays on the
                    // pending call.
                    CallController.getCore().acceptCall(call);
                } catch (LinphoneCoreException e) {
                    e.printStackTrace();
                }
            }
        });
        declineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Declining ends the call in the core; the resulting CallEnd event closes the
                // screen.
                CallController.getCore().terminateCall(call);
            }
        });
    }

    @Override
    protected void onDestroy() {
        LinphoneCore lc = CallController.getCoreIfAvailable();
        if (lc != null && coreListener != null)
            lc.removeListener(coreListener);
        super.onDestroy();
    }
}
