package com.quavomex.lacateespaiculturalfigueres.overlays;

/**
 * What a button does when tapped. ButtonActionNone stands for an action text that names none of
 * the others.
 */
public enum ButtonAction {
    ButtonActionPlayVideo,
    ButtonActionPauseVideo,
    ButtonActionStopVideo,
    ButtonActionLinkApp,
    ButtonActionLinkPage,
    ButtonActionLinkWeb,
    ButtonActionLinkMail,
    ButtonActionFlip,
    ButtonActionToggle,
    ButtonActionRadioOn,
    ButtonActionRadioOff,
    ButtonActionRadioAllOff,
    ButtonActionPlayAudio,
    ButtonActionPauseAudio,
    ButtonActionStopAudio,
    ButtonActionNone;

    /**
     * Matches the full constant name or the part after "ButtonAction", ignoring case and
     * underscores: "ButtonActionLinkWeb", "LinkWeb" and "link_web" all give ButtonActionLinkWeb.
     */
    public static ButtonAction getButtonAction(String action) {
        String name = action == null ? "" : action.trim().replace("_", "");
        for (ButtonAction buttonAction : values()) {
            if (buttonAction.name().equalsIgnoreCase(name) || buttonAction.name().equalsIgnoreCase("ButtonAction" + name)) {
                return buttonAction;
            }
        }
        return ButtonActionNone;
    }
}
