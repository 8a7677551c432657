/*
 * Observer-style contract that agents fulfil by delegating to a DelegatedHackObservable carrying a
 * STATE such as UP, DOWN or DISCONNECTED; the code shown always calls setChanged just before
 * notifyObservers.
 */
package fr.inria.graal.sbam.core.api;

import fr.inria.graal.sbam.core.impl.DelegatedHackObservable;
import fr.inria.graal.sbam.core.observation.IReferencable;

import java.util.Observer;

public interface IHackObservable extends IReferencable {

    public void addObserver(Observer observer);

    public void deleteObserver(Observer observer);

    public DelegatedHackObservable.STATE getState();

    public void notifyObservers();

    public void setChanged();

    public void setState(DelegatedHackObservable.STATE state);
    
}
