/*
 * Wraps one message string, set at construction and replaceable later; there is no other state.
 */
package com.f.xbnlkjdxcbs.entities.event;

public class BookBuyMessage {
	
	private String bookMessage;

	public BookBuyMessage(String bookMessage){
		this.bookMessage = bookMessage;
	}
	
	public String getBookMessage() {
		return bookMessage;
	}

	public void setBookMessage(String bookMessage) {
		this.bookMessage = bookMessage;
	}
	
	
}
