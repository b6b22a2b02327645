// Stand-in for the RongCloud push client (io.rong.push.RongPushClient): only its conversation-type
// enum, which push notification payloads carry.
package io.rong.push;

public class RongPushClient {

    public enum ConversationType {
        /**
         * The RongCloud enum has more types, such as SYSTEM; this stub has only these two.
         */
        PRIVATE(1, "private"),
        GROUP(3, "group");

        private final int value;
        private final String name;

        ConversationType(int value, String name) {
            this.value = value;
            this.name = name;
        }

        public int getValue() {
            return value;
        }

        public String getName() {
            return name;
        }
    }
}
