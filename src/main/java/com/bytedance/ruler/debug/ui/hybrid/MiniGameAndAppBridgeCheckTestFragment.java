/*
 * Lets a tester choose mini game or mini app, enter a bridge name and app id, and dispatch a
 * bridge request built from them. onCreateView inflates the layout, attaches listener objects that
 * hold this fragment, and keeps the root in rootView. The static selectType writes mode, and the
 * static confirm reads mode plus the two inputs found under rootView. Before onCreateView runs,
 * rootView is null and confirm sends an empty name with no app id.
 */
package com.bytedance.ruler.debug.ui.hybrid;

import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;

import androidx.fragment.app.Fragment;

import com.bytedance.ruler.bridge.BridgeDispatcher;
import com.bytedance.ruler.bridge.model.BridgeRequest;
import com.bytedance.ruler.bridge.model.BridgeType;
import com.bytedance.writer_assistant_flutter.R;

import kotlin.jvm.internal.Intrinsics;

public final class MiniGameAndAppBridgeCheckTestFragment extends Fragment {
    /**
     * Starts as MiniGame, so a request sent before any radio click uses that type.
     */
    private BridgeType mode = BridgeType.MiniGame;
    private View rootView;

    // Builds a bridge request from the entered bridge name and app id and dispatches it.
    public static final void confirm(MiniGameAndAppBridgeCheckTestFragment fragment) {
        BridgeType type = fragment.mode;
        View appIdRoot = fragment.rootView;
        // Stays null when the root, the input view or its text is missing, unlike the bridge name,
        // which falls back to an empty string.
        String appId = null;
        EditText appIdInput = appIdRoot == null ? null : (EditText) appIdRoot.findViewById(R.id.app_id_input);
        if (appIdInput != null) {
            Editable appIdText = appIdInput.getText();
            if (appIdText != null) {
                appId = appIdText.toString();
            }
        }
        View bridgeRoot = fragment.rootView;
        String bridgeName = "";
        if (bridgeRoot != null) {
            EditText bridgeNameInput = bridgeRoot.findViewById(R.id.bridge_name_input);
            if (bridgeNameInput != null) {
                Editable bridgeNameText = bridgeNameInput.getText();
                if (bridgeNameText != null) {
                    String text = bridgeNameText.toString();
                    if (text != null) {
                        bridgeName = text;
                    }
                }
            }
        }

        // Only the name, type and app id are filled; the other four arguments are null. With both
        // fields left blank, the request carries the name "" and the app id "".
        BridgeRequest request = new BridgeRequest(bridgeName, type, null, null, null, appId, null);
        BridgeDispatcher.dispatch(request);
    }

    @Override  // androidx.fragment.app.Fragment
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkParameterIsNotNull(inflater, "inflater");
        View inflate = inflater.inflate(R.layout.layout_ruler_mini_game_and_app_test, container, false);
        View miniGameView = inflate.findViewById(R.id.button_mini_game);
        ((RadioButton) miniGameView).setOnClickListener((View.OnClickListener) new MiniGameClickListener(this));
        View miniAppView = inflate.findViewById(R.id.button_mini_app);
        ((RadioButton) miniAppView).setOnClickListener((View.OnClickListener) new MiniAppClickListener(this));
        View confirmView = inflate.findViewById(R.id.confirm_button);
        Button confirmButton = (Button) confirmView;
        confirmButton.setOnClickListener((View.OnClickListener) new ConfirmClickListener(this));

        // Stored after the listeners are set, so confirm can later look up the inputs under this
        // same root.
        this.rootView = inflate;
        return inflate;
    }

    // Switches the bridge type according to the clicked radio button.
    public static final void selectType(MiniGameAndAppBridgeCheckTestFragment fragment, View view) {
        // A null view maps to -1, which matches neither button id, so mode is left unchanged; a
        // view with any other id also leaves it unchanged.
        int viewId = view == null ? -1 : view.getId();
        if (viewId == R.id.button_mini_app) {
            fragment.mode = BridgeType.MiniApp;
            return;
        }
        if (viewId == R.id.button_mini_game) {
            fragment.mode = BridgeType.MiniGame;
        }
    }
}
