/*
 * Routes platform channel calls and key event replies. With kind 0 the owner is a ChannelContext,
 * and vaultSeal, vaultOpen and vaultState are queued on its executor as tasks wrapped in
 * ResultPoster, so their reply arrives later through that path. With any other kind the owner is a
 * MainActivity and only shareText is answered, at once on the calling thread. onReply treats the
 * owner as another PlatformMethodHandler whose own owner is a KeyEventCallback, and tells it
 * whether a key event was handled.
 */
package app.platform.channel;

import runtime.Checks;

import channels.ChannelContext;

import calls.MethodCall;

import android.content.Intent;
import android.util.Log;

import com.vitar.freeware.points.MainActivity;

import keys.KeyEventCallback;

import reply.MethodResult;

import messaging.CallHandler;
import messaging.ReplyHandler;

import org.json.JSONException;
import org.json.JSONObject;

public final class PlatformMethodHandler implements CallHandler, ReplyHandler {
    public final int kind; // 0 = vault methods, otherwise share methods
    public final Object owner;

    public PlatformMethodHandler(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onMethodCall(MethodCall call, MethodResult result) {
        if (kind == 0) {
            ChannelContext ch = (ChannelContext) owner;
            Checks.checkParam(call, "call");
            String method = call.method;
            if (method != null) {
                // The switch on hashCode only narrows the candidates. Each case still checks
                // equals, and a hash match with a different name breaks out to notImplemented, as
                // unknown and null method names do.
                switch (method.hashCode()) {
                    case -1612061796:
                        if (method.equals("vaultOpen")) {
                            String text = (String) call.argument("text");
                            String aad = (String) call.argument("aad");
                            // Both arguments are required. If either is missing, the call is
                            // rejected on the calling thread and no work is queued.
                            if (text == null || aad == null) {
                                result.error("bad_args", null, null);
                                return;
                            } else {
                                // Kind 1 makes the task open the text. The value or the failure
                                // comes back through ResultPoster, not from this method.
                                ch.executor.execute(new ResultPoster(new VaultCryptoTask(ch, text, aad, 1), ch, result));
                                return;
                            }
                        } else {
                            break;
                        }
                    case -1611953329:
                        if (method.equals("vaultSeal")) {
                            String text = (String) call.argument("text");
                            String aad = (String) call.argument("aad");
                            if (text == null || aad == null) {
                                result.error("bad_args", null, null);
                                return;
                            } else {
                                // Kind 0 makes the task seal the text, binding aad as associated
                                // data.
                                ch.executor.execute(new ResultPoster(new VaultCryptoTask(ch, text, aad, 0), ch, result));
                                return;
                            }
                        } else {
                            break;
                        }
                    case 1569501567:
                        if (method.equals("vaultState")) {
                            // The whole MethodCall is passed so the task can read its optional
                            // retry argument itself.
                            ch.executor.execute(new ResultPoster(new VaultStateCallable(ch, call), ch, result));
                            return;
                        }
                        break;
                }
            }
            result.notImplemented();
            return;
        }
        MainActivity activity = (MainActivity) owner;
        Checks.checkParam(call, "call");
        if (Checks.equal(call.method, "shareText")) {
            String text = (String) call.argument("text");
            // A missing text or title falls back to an empty string rather than failing the call.
            if (text == null) {
                text = "";
            }
            String title = (String) call.argument("title");
            if (title == null) {
                title = "";
            }
            try {
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, text);
                Intent chooser = Intent.createChooser(sendIntent, title);
                activity.startActivity(chooser);
                // TRUE only means the chooser was started. Nothing here learns whether the user
                // shared anything.
                result.success(Boolean.TRUE);
            } catch (Exception e) {
                // Any exception from building or starting the intent becomes a share_failed error
                // carrying its message.
                result.error("share_failed", e.getMessage(), null);
            }
        } else {
            result.notImplemented();
        }
    }

    @Override
    public final void onReply(Object obj) {
        JSONObject msg = (JSONObject) obj;
        // handled stays false when the reply is null or has no readable boolean handled field, so
        // the callback is always called with some value.
        boolean handled = false;
        if (obj != null) {
            try {
                handled = msg.getBoolean("handled");
            } catch (JSONException e) {
                Log.e("KeyEventChannel", "Unable to unpack JSON message: " + e);
            }
        }
        ((KeyEventCallback) ((PlatformMethodHandler) owner).owner).onHandled(handled);
    }
}
