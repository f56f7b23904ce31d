/*
 * Checked exception with a message, thrown by ID3.log for invalid bases.
 */
package cn.torrinia.exception;

public class LogException extends Exception{
    public LogException(String message){
        super(message);
    }
}
