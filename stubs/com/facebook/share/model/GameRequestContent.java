// Stand-in for the Facebook SDK's GameRequestContent: only the members this app calls.
package com.facebook.share.model;

public final class GameRequestContent {

    /**
     * Only SEND and ASKFOR here; the SDK's enum also has TURN.
     */
    public enum ActionType {
        SEND,
        ASKFOR
    }

    private final String title;
    private final String message;
    private final String data;
    private final String objectId;
    private final ActionType actionType;

    /**
     * Values are kept only for toString here; the SDK's class exposes each through a getter.
     */
    private GameRequestContent(Builder builder) {
        this.title = builder.title;
        this.message = builder.message;
        this.data = builder.data;
        this.objectId = builder.objectId;
        this.actionType = builder.actionType;
    }

    @Override
    public String toString() {
        return "GameRequestContent{title=" + title + ", message=" + message + ", data=" + data
                + ", objectId=" + objectId + ", actionType=" + actionType + "}";
    }

    public static final class Builder {
        private String title;
        private String message;
        private String data;
        private String objectId;
        private ActionType actionType;

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setData(String data) {
            this.data = data;
            return this;
        }

        public Builder setObjectId(String objectId) {
            this.objectId = objectId;
            return this;
        }

        public Builder setActionType(ActionType actionType) {
            this.actionType = actionType;
            return this;
        }

        public GameRequestContent build() {
            return new GameRequestContent(this);
        }
    }
}
