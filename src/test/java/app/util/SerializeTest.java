/*
 * Round-trips a ResponseData wrapping a task message through CommonUtils.serialize and
 * deserialize, and checks that bytes which cannot be read come back as null.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import app.nio.message.MessageInfo;
import app.nio.message.type.NioMessage;
import app.nio.message.type.TargetMessage;
import app.transfer.data.UserInfo;
import app.transfer.model.ResponseData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SerializeTest {

    @Test
    public void controlMessageSurvivesSerialization() {
        MessageInfo file = new MessageInfo();
        file.key = "k1";
        file.length = 42;
        // The message built here has sequence 7 and type 4433, and both values are asserted after
        // the round trip.
        NioMessage message = AppUtils.createTaskInfo(7L, new UserInfo(), new UserInfo(), 4433, file);

        // Serializes the wrapper, deserializes it, then unwraps ResponseData.data back to the
        // TargetMessage.
        TargetMessage restored = (TargetMessage) ((ResponseData) CommonUtils.deserialize(CommonUtils.serialize(new ResponseData(1, message)))).data;

        assertEquals(4433, restored.type);
        assertEquals(7L, restored.sequence);
        assertEquals("k1", restored.message.key);
        assertEquals(42, restored.message.length);
        // Besides the field checks above, the restored MessageInfo must compare equal to the
        // original with equals.
        assertEquals(file, restored.message);
    }

    @Test
    public void unreadableBytesGiveNull() {
        // Three arbitrary bytes are not a readable serialized stream. deserialize must return null
        // for them rather than throw.
        assertNull(CommonUtils.deserialize(new byte[]{1, 2, 3}));
    }
}
