/*
 * Checked exception that carries only a message string.
 */
package cn.torrinia.exception;

public class ReaderException extends Exception{
    public ReaderException(String message){
        super(message);
    }
}
