package com.valviro.ayatolkorsi.Entity;

/**
 * One verse: its text and the name of its audio asset under raw/ ("null" when it has none).
 */
public class Aye {
    private String text;
    private String audioName;

    public Aye(String text, String audioName) {
        this.text = text;
        this.audioName = audioName;
    }

    public String getText() {
        return text;
    }

    public String getAudioName() {
        return audioName;
    }
}
