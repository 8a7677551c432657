/*
 * Cuts a list of service names into consecutive sublists of near-equal size, with the first rest
 * splits one element longer. For 10 services and 3 splits, the base size is 3 and rest is 1, which
 * gives sizes 4, 3 and 3. If nbSplit exceeds the list size, the base size is 0, so each split
 * holds one element.
 */
package fr.inria.graal.sbam.dlpt.messages;

import java.util.Iterator;
import java.util.List;

class SplitIterator implements Iterator<List> {

    List<String> services;
    int nb_Split;
    int initial_split_size;
    int rest;
    int counter_serv = 0;
    int counter_split = 0;
    List<String> it;
    int first = 0;

    public SplitIterator(List<String> services, int nbSplit) {
        this.services = services;
        this.nb_Split = Math.min(nbSplit, services.size());

        initial_split_size = (int) Math.floor(services.size() / (double) nbSplit);
        rest = services.size() - initial_split_size * nbSplit;

        counter_serv = 0;
        counter_split = 0;
    }

    public boolean hasNext() {
        return counter_split < nb_Split;
    }

    public List<String> next() {
        if (hasNext()) {
            int tmp_split_size = initial_split_size;
            if (counter_split < rest) {
                tmp_split_size++;
            }
            // This is a view rather than a copy, so changes to it write through to services.
            it = services.subList(first, first + tmp_split_size);
            first += tmp_split_size;
            counter_split++;
            return it;
        } else {
            return null;
        }
    }

    public void remove() {
        // Moves first back by the removed split's size before clearing it from services, so the
        // next subList starts at the right index.
        first -= it.size();
        it.clear();
    }
}
