/*
 * Holds one action bar button: its int id, its display name and the FragmentAction it triggers.
 * All three are fixed when the button is built and are read only through getters.
 */
package com.pelrotor.eventyalibrary.objects;

public class ActionBarButton {

    private int buttonResId;
    private String buttonName;
    private FragmentAction buttonAction;

    public ActionBarButton(int resId, String name, int actionMethod, Object actionMethodArgument) {
        buttonResId = resId;
        buttonName = name;
        // The action is built once here from the two action arguments, and no method replaces it.
        buttonAction = new FragmentAction(actionMethod,actionMethodArgument);
    }

    public int getButtonResId() {
        return buttonResId;
    }

    public String getButtonName() {
        return buttonName;
    }

    public FragmentAction getButtonAction() { return buttonAction; }



}
