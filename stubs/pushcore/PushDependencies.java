package pushcore;

import android.content.Context;

import java.util.List;

import J9.b_2;

/** Stand-in for the push framework's dependency holder: the host hands it the adapter that loads the channels. */
public final class PushDependencies {
    /** A channel adapter with its channel id. */
    public static final class Channel {
        public final int id;
        public final b_2 adapter;

        public Channel(int id, b_2 adapter) {
            this.id = id;
            this.adapter = adapter;
        }
    }

    public interface Adapter {
        List<Channel> loadChannels(Context context);
    }

    private static volatile Adapter adapter;

    public static void setAdapter(Adapter value) {
        adapter = value;
    }

    public static Adapter getAdapter() {
        return adapter;
    }
}
