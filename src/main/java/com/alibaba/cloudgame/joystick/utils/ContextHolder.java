package com.alibaba.cloudgame.joystick.utils;

/**
 * The same holder as AppContextHolder under the name the shared libs use.
 */
public class ContextHolder extends AppContextHolder {
}
