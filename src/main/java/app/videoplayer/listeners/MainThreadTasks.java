package app.videoplayer.listeners;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

/**
 * Posts work to the main thread under an id; every post of one id carries the same Token, so
 * handler.removeCallbacksAndMessages(token) drops all of them at once.
 */
public class MainThreadTasks {
    public static final Handler handler = new Handler(Looper.getMainLooper());
    public static final Map<String, Token> tokens = new HashMap<>();

    public static class Token {
        public final String id;

        public Token(String id) {
            this.id = id;
        }
    }

    public static void post(String id, Runnable task) {
        Token token;
        synchronized (tokens) {
            token = tokens.get(id);
            if (token == null) {
                token = new Token(id);
                tokens.put(id, token);
            }
        }
        handler.postAtTime(task, token, SystemClock.uptimeMillis());
    }
}
