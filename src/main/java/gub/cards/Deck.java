/*
 * Keeps card numbers in a growable int array used as a stack, with posInDeck as the top index and
 * sizeOfDeck as the count of cards.
 */
package gub.cards;

import java.io.Serializable;

/**
 * A stack of card numbers that can be pushed and popped.
 **/

public class Deck implements Serializable
{
   static final long serialVersionUID = 5983904415805622759L;
	int deck[];
	int posInDeck = -1;
	int sizeOfDeck;
	
	public Deck(int numCardsPerSuit)
	{
		init(numCardsPerSuit);
	}
	
	public Deck(int numCards, int[] cards)
	{
		deck = cards;
		this.sizeOfDeck = numCards;
		this.posInDeck = numCards - 1;
	}
	
	protected void init(int numCardsPerSuit)
	{
		// card numbers in order, 0 .. n-1
		
		deck = new int[numCardsPerSuit];
		for(int i=0;i<numCardsPerSuit;i++)
			deck[i] = i;
			
		this.sizeOfDeck = numCardsPerSuit;
		this.posInDeck = numCardsPerSuit - 1;
	}
	
	public void shuffleCards()
	{
	}
	
	/**
	 * Returns -1 when the top index is below zero; otherwise returns the top card and moves the
	 * index down one.
	 */
	public int pop()
	{
		if(posInDeck<0)
			return -1;
		return deck[posInDeck--];
	}
	
	public void push(int cardNum)
	{
	  posInDeck++;
	  sizeOfDeck++;
	  // The array grows by five once the count reaches its length. After init with 4 cards, the
	  // first push makes the count 5 and the array 9 long.
	  if (sizeOfDeck >= deck.length)
	     expandArray();
	  deck[posInDeck] = cardNum;
	}
	
	protected void expandArray()
	{
	   int[] tmpDeck = new int[deck.length + 5];
	   System.arraycopy(deck,0,tmpDeck,0,deck.length);
	   deck = tmpDeck;
	}
}
