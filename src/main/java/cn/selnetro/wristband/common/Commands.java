/*
 * Builds a fixed six-byte frame: the 0x5A, 0x00 header, then the caller's length, command, data
 * and check bytes, with no checksum worked out here.
 */
package cn.selnetro.wristband.common;

/**
 * 手表命令帧：0x5A, 0x00, 长度, 命令, 数据, 校验
 */
public class Commands {

    public static byte[] getCommands(byte len, byte cmd, byte data, byte chk) {
        return new byte[]{(byte) 0x5A, (byte) 0x00, len, cmd, data, chk};
    }
}
