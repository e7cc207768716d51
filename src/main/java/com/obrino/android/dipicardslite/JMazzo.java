/*
 * Builds and holds the 52-card deck for a game and deals it into two halves for the players. init
 * creates every card, assigning rank and points by group, and orderCards reruns it, so it replaces
 * all card objects rather than sorting them. shuffle returns a shuffled copy while shuffleCards
 * reorders the deck itself.
 */
package com.obrino.android.dipicardslite;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Random;

public class JMazzo {
	ArrayList<JCard> cards;
	Context mContext;
	JGame game;

	public JMazzo(JGame g) {
		this.mContext = g.act;
		this.game=g;
		init();
	}

	public void init() {
		cards = new ArrayList<JCard>();
		
		// Front image ids are taken as consecutive integers from R.drawable.c01, so the drawables
		// must follow that order; field becomes c0 for the first card and c51 for the last.
		int r = R.drawable.c01, j, i;
		String field;
		
		// Groups in order: 4 cards of rank 1 worth 3, ranks 13 to 11 worth 1, ranks 10 to 4 worth
		// 0, rank 3 worth 1, rank 2 worth 2; 4+12+28+4+4 gives 52 cards and 36 points in total.
		for (i = 0; i < 4; i++) {// 3 Points card
			field = "c" + (r - R.drawable.c01);
			JCard jc = new JCard(field, game, R.drawable.b1fv, r, 1, 3);
			cards.add(jc);
			r++;
		}
		for (j = 13; j >= 11; j--) {// 1 Point card
			for (i = 0; i < 4; i++) {
				field = "c" + (r - R.drawable.c01);
				JCard jc = new JCard(field, game, R.drawable.b1fv, r, j, 1);
				cards.add(jc);
				r++;
			}
		}
		for (j = 10; j >= 4; j--) {// no points card
			for (i = 0; i < 4; i++) {
				field = "c" + (r - R.drawable.c01);
				JCard jc = new JCard(field, game, R.drawable.b1fv, r, j, 0);
				cards.add(jc);
				r++;
			}
		}
		for (j = 3; j > 2; j--) {
			for (i = 0; i < 4; i++) {
				field = "c" + (r - R.drawable.c01);
				JCard jc = new JCard(field, game, R.drawable.b1fv, r, j, 1);
				cards.add(jc);
				r++;
			}
		}
		for (j = 2; j > 1; j--) {// 2 Points card
			for (i = 0; i < 4; i++) {
				field = "c" + (r - R.drawable.c01);
				JCard jc = new JCard(field, game, R.drawable.b1fv, r, j, 2);
				cards.add(jc);
				r++;
			}
		}
		
	}
	public void resetMazzo(){
		for (JCard jc : cards) {
			jc.reset();
		}
	}
	public List<JCard> shuffle() {
		// Seeded from the current time in milliseconds; cards itself is left in its order.
		List<JCard> jcn=new ArrayList<JCard>();
		for (JCard jc : cards) jcn.add(jc);
		Collections
				.shuffle(jcn, new Random(new Date().getTime()));
		return jcn;
	}

	public void shuffleCards() {
		Collections
				.shuffle(cards, new Random(new Date().getTime()));
	}
	public void orderCards(){
		// Rebuilds all cards, so earlier references and their played and visible state are
		// dropped.
		this.init();
	}
	

	public void getHalf(List<JCard> m1, List<JCard> m2) {
		m1.clear();
		m2.clear();
		// Needs at least 52 cards; after both lists are cleared, even indexes go to m1 and odd
		// ones to m2, 26 each.
		for (int i = 0; i < 52; i++) {
			if ((i % 2) == 0) {
				m1.add(cards.get(i));
			} else {
				m2.add(cards.get(i));
			}
		}
	}

	public void giveCards(JPlayer p1, JPlayer p2) {
		ArrayList<JCard> j1 = new ArrayList<JCard>();
		ArrayList<JCard> j2 = new ArrayList<JCard>();
		this.getHalf(j1, j2);
		p1.setCards(j1);
		p2.setCards(j2);
	}
	public int getAllGamePoints(){
		int tot=0;
		for (JCard jc : this.cards) {
			tot+=jc.gameValue;
		}
		return tot;
	}

}
