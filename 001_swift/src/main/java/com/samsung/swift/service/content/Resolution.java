/*
 * Plain Java holder for a height and width pair. Unlike the media wrappers, it has no native peer
 * and never touches ContentPlugin.refCounter, and both values start at 0.
 */
package com.samsung.swift.service.content;

public class Resolution {

    private int _height;
    private int _width;
    
    public Resolution() {
        
    }
    
    public int height() {
        return _height;
    }
    
    public void setHeight(int height) {
        _height = height;
    }
    
    public int width() {
        return _width;
    }
    
    public void setWidth(int width) {
        _width = width;
    }
    
}
