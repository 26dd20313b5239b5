/*
 * Runs one shell command string through ShellRunner on its own thread, so callers such as
 * extractAssets don't block waiting for it.
 */
package net.velvemex.util;

public class CommandThread extends Thread {
    final VelveMexUtils owner;
    String command;

    public CommandThread(VelveMexUtils owner, String command){
        this.owner = owner;
        this.command = command;
    }

    @Override
    public void run() {
        ShellRunner.runCommand(command);
    }
}
