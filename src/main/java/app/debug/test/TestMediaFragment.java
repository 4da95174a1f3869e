/*
 * Debug screen with three buttons, each of which opens a different activity. onCreateView inflates
 * the layout and registers this fragment as the click listener for all three buttons. onClick then
 * picks the target activity by view id.
 */
package app.debug.test;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.lantevan.paipai.R;
import com.lantevan.paipai.act.QRCodeScannerActivity;
import com.lantevan.paipai.act.WddCameraActivity;
import com.lantevan.paipai.test.TalkCallerActivity;

public class TestMediaFragment extends Fragment implements View.OnClickListener {


    public View rootView;
    public Button scanButton;
    public Button cameraButton;
    public Button talkButton;


    public TestMediaFragment() {
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the returned view is attached by the fragment framework.
        rootView = inflater.inflate(R.layout.test_fragment_media, container, false);
        scanButton = rootView.findViewById(R.id.btn_scan_barcode);
        scanButton.setOnClickListener(this);

        cameraButton = rootView.findViewById(R.id.btn_camera2);
        cameraButton.setOnClickListener(this);

        talkButton = rootView.findViewById(R.id.btn_talk);
        talkButton.setOnClickListener(this);

        return rootView;
    }


    @Override
    public void onClick(View view) {
        Intent intent;
        // Each case builds its own intent, and an unhandled id returns before startActivity.
        switch (view.getId()) {
            case R.id.btn_scan_barcode:
                intent = new Intent();
                intent.setClass(getContext(), QRCodeScannerActivity.class);
                // Only the scanner intent carries an extra: a boolean "test" set to true.
                intent.putExtra("test", true);
                break;
            case R.id.btn_camera2:
                intent = new Intent();
                intent.setClass(getContext(), WddCameraActivity.class);
                break;
            case R.id.btn_talk:
                intent = new Intent();
                intent.setClass(getContext(), TalkCallerActivity.class);
                break;
            default:
                return;
        }
        startActivity(intent);
    }
}
