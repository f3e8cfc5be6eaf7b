package pushimpl;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import J9.b_2;
import J9.f_2;
import pushcore.PushDependencies;

/**
 * Stand-in for the push framework's default dependency adapter: it loads, by class name, each
 * channel adapter of the framework's registry whose class the app ships.
 */
public class PushAdapterImpl implements PushDependencies.Adapter {
    @Override
    public List<PushDependencies.Channel> loadChannels(Context context) {
        List<PushDependencies.Channel> channels = new ArrayList<>();
        for (Map.Entry<String, Integer> entry : f_2.r(context).all().entrySet()) {
            try {
                Object adapter = Class.forName(entry.getKey()).getDeclaredConstructor().newInstance();
                channels.add(new PushDependencies.Channel(entry.getValue(), (b_2) adapter));
            } catch (ReflectiveOperationException | ClassCastException e) {
                // The app does not ship this channel.
            }
        }
        return channels;
    }
}
