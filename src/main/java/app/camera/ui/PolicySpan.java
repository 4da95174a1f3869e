/*
 * A clickable text span for the host fragment. A tap starts UserReadmeActivity with the extra
 * "task" set to "policy". The base drawing is skipped, so the text shows neither underline nor
 * link color.
 */
package app.camera.ui;

import android.content.Intent;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;

import com.lantevan.paipai.act.UserReadmeActivity;

public class PolicySpan extends ClickableSpan {

    public final MineFragment host;

    public PolicySpan(MineFragment host){
        this.host = host;
    }

    @Override
    public void onClick(@NonNull View widget) {
        Intent intent = new Intent().setClass(host.getActivity(), UserReadmeActivity.class);
        intent.putExtra("task","policy");
        host.startActivity(intent);
    }

    @Override
    public void updateDrawState(@NonNull TextPaint ds) {
        ds.setUnderlineText(false);
    }

}
