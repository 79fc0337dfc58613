/*
 * Describes one alert button: its Style, its label text and a Callable that AlertModal runs on
 * tap. The fields are public, and the empty constructor leaves all three null.
 */
package com.draleno.recelery.Models;

import java.util.concurrent.Callable;

public class ActionConfig {
    public enum Style {
        DESTRUCTIVE,
        DEFAULT,
        CANCEL
    }

    public ActionConfig(){}

    public ActionConfig(Style style, String instruction, Callable<Void> callback){
        this.style = style;
        this.instruction = instruction;
        this.callback = callback;
    }

    public Style style;
    public String instruction;
    public Callable<Void> callback;
}
