// Stand-in for Blaze3D's InputConstants: the GLFW key codes the mod names.
package com.mojang.blaze3d.platform;

public final class InputConstants {

    public static final int KEY_T = 84;

    private InputConstants() {}
}
