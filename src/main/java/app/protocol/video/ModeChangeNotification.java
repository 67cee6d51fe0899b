package app.protocol.video;

import annotation.FieldAlias;
import annotation.ServiceCommand;
import com.qiyukf.desk.protocol.CommandAttachment;

/**
 * 视频墙模式变化(cmd 11098)：type 1 为开
 */
@ServiceCommand(11098)
public class ModeChangeNotification extends CommandAttachment {

    @FieldAlias("type")
    private int type;

    @FieldAlias("sessionid")
    private long sessionid;

    public int getType() {
        return type;
    }
}
