// Stand-in for UserVoice's Config (com.uservoice:uservoice-android-sdk, not served): the help-desk
// site and the options the app sets before UserVoice.init.
package com.uservoice.uservoicesdk;

public class Config {
    private final String site;
    private int forumId = -1;
    private boolean showContactUs = true;
    private boolean showKnowledgeBase = true;

    public Config(String site) {
        this.site = site;
    }

    public String getSite() {
        return site;
    }

    public int getForumId() {
        return forumId;
    }

    public void setForumId(int forumId) {
        this.forumId = forumId;
    }

    public boolean shouldShowContactUs() {
        return showContactUs;
    }

    public void setShowContactUs(boolean showContactUs) {
        this.showContactUs = showContactUs;
    }

    public boolean shouldShowKnowledgeBase() {
        return showKnowledgeBase;
    }

    public void setShowKnowledgeBase(boolean showKnowledgeBase) {
        this.showKnowledgeBase = showKnowledgeBase;
    }
}
