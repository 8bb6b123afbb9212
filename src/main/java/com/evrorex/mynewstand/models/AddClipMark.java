/*
 * Carries a clip-post reply as four private String fields with getters only; nothing shown sets
 * them, so each stays null until filled reflectively.
 */
package com.evrorex.mynewstand.models;

/** Reply to posting a clip. */
public class AddClipMark {
    private String status;
    private String clip_id;
    private String message;
    private String failure_Reason;

    public String getStatus() {
        return status;
    }

    public String getClip_id() {
        return clip_id;
    }

    public String getMessage() {
        return message;
    }

    public String getFailure_Reason() {
        return failure_Reason;
    }
}
