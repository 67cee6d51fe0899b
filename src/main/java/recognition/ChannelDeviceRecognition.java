package recognition;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.qiyukf.desk.push.PushChannel;
import com.qiyukf.desk.push.PushChannelProvider;
import com.qiyukf.desk.push.huawei.HuaweiPushChannel;

/**
 * Push provider for devices whose manufacturer reports as Huawei.
 */
public class ChannelDeviceRecognition implements PushChannelProvider {

    @Override
    public boolean matches(Context context) {
        return "huawei".equalsIgnoreCase(Build.MANUFACTURER);
    }

    @Override
    public PushChannel getChannel() {
        return new HuaweiPushChannel();
    }

    /**
     * Disables the HMS message service so the system no longer starts it; DONT_KILL_APP keeps the process.
     */
    @Override
    public void disableComponents(Context context) {
        ComponentName component = new ComponentName(context.getPackageName(),
                "com.qiyukf.desk.push.huawei.HuaweiHmsMessageService");
        context.getPackageManager().setComponentEnabledSetting(component,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
    }
}
