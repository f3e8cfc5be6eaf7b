import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bytedance.privtrust.sensitive.api.SensitiveAPIMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start command: Robolectric starts the Application of the manifest, then the
 * launcher activity, and this prints what the launcher shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartMain {

    @Test
    public void start() {
        System.out.println("Application: " + RuntimeEnvironment.getApplication().getClass().getName());
        SensitiveAPIMainActivity launcher = Robolectric.buildActivity(SensitiveAPIMainActivity.class).setup().get();
        System.out.println("Launcher: " + launcher.getClass().getName());
        print(launcher.getWindow().getDecorView(), "");
    }

    private static void print(View view, String indent) {
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
