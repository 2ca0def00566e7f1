package com.prirorel.tinymonsterlivewallpaper;

/** A layer of the wallpaper that can be drawn. */
public interface Renderable {
}
