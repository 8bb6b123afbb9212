package com.evrorex.mynewstand.models;

import java.util.List;

/** The family-sharing members of a user: status "1" when the user has a family plan. */
public class FamilySharing {
    private String status;
    private String msg;
    private List<Child> child;

    public String getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public List<Child> getChild() {
        return child;
    }

    /** One member the plan is shared with. */
    public static class Child {
        private String cuid;
        private String email;
        private String status;

        public String getCuid() {
            return cuid;
        }

        public String getEmail() {
            return email;
        }

        public String getStatus() {
            return status;
        }
    }
}
