package com.mitanex.sdk;

import java.io.Closeable;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class TypeManager {
	private static TypeManager fInstance;
	private static final Set<String> fPackagesDictionary = 
		Collections.synchronizedSet(new HashSet<String>());
	private static final Map<String, Class> fCasheDictionary = 
		Collections.synchronizedMap(new HashMap<String, Class>());
	private static final Map<String, TypeActivator> fActivatorsDictionary = 
		Collections.synchronizedMap(new HashMap<String, TypeActivator>());
	
	private static boolean fUseCache;
	/**
	 * Instantiates a new type manager.
	 */
	private TypeManager(){
	}
	/**
	 * Gets the activator.
	 *
	 * @param typeName the type name
	 * @return the activator
	 */
	private static TypeActivator getActivator(String typeName){
		return fActivatorsDictionary.get(typeName);
	}
	/**
	 * Gets the class from cache.
	 *
	 * @param typeName the type name
	 * @return the class from cache
	 */
	private static Class getClassFromCache(String typeName){
	    return fCasheDictionary.get(typeName); 
	}
	/**
	 * Gets the single instance of TypeManager.
	 *
	 * @return single instance of TypeManager
	 */
	public static TypeManager getInstance(){
		return intGetInstance();
	}
	/**
	 * <p>int GetInstance.</p>
	 *
	 * @return a {@link com.mitanex.sdk.TypeManager} object.
	 */
	private static TypeManager intGetInstance(){
        // Unsynchronized lazy creation: two threads arriving together can each build an instance
        // and repeat the default registrations.
        if (fInstance == null)
        {
            fInstance = new TypeManager();
            fInstance.setUseCache(true);
            setPackage("com.mitanex.sdk");
            try{
            // Both the short name and the alias resolve to the same exception class; the cache
            // must be on before these calls or they are ignored.
            fInstance.registerClass("SessionNotFoundException", Class.forName("com.mitanex.sdk.SessionNotFoundException"));
            fInstance.registerClass("EROSessionNotFound", Class.forName("com.mitanex.sdk.SessionNotFoundException"));
            } catch (ClassNotFoundException e){
            	throw rethrow(e);
            }
        }
		return fInstance;
	}
	
	/**
	 * Put activator.
	 *
	 * @param typeName the type name
	 * @param value the value
	 */
	private static void putActivator(String typeName, TypeActivator value){
		TypeActivator item = null;
		// An existing activator is never replaced; the first registration for a name wins.
		if (getActivator(typeName) == null)    
		    item = fActivatorsDictionary.put(typeName, value); 
	}
	/**
	 * <p>put Class To Cache.</p>
	 *
	 * @param typeName a {@link java.lang.String} object.
	 * @param value a {@link java.lang.Class} object.
	 */
	private static void putClassToCache(String typeName, Class value){
		Class item = null;
        // An existing cache entry is never replaced, so registering a second class under a taken
        // name has no effect.
        if (getClassFromCache(typeName) == null)   
        	item = fCasheDictionary.put(typeName, value); 
	}
	/**
	 * <p>retrieveClass.</p>
	 *
	 * @param typeName a {@link java.lang.String} object.
	 * @return a {@link java.lang.Class} object.
	 */
	private Class retrieveClass(String typeName){
		// With the cache off, every lookup repeats the package search with Class.forName.
		Class classType = getUseCache() ? getClassFromCache(typeName) : null;
	    if(classType == null) {
	      classType = creator(typeName);
	      if(getUseCache() && classType != null)
	        putClassToCache(typeName, classType);	        
	    } 
	    return classType;
	}
	/**
	 * <p>Registers known library package to provide automated lookup for well-known classes</p>
	 *
	 * @param packageName a {@link java.lang.String} object.
	 */
	public static void setPackage(String packageName){
		fPackagesDictionary.add(packageName);
	}
	/**
	 * <p>setUseCache Property.</p>
	 *
	 * @param value a boolean.
	 */
	private synchronized static void setUseCasheProperty(boolean value){
		fUseCache = value;
		// Turning the cache off also empties it, which drops every class added through
		// registerClass; turning it back on does not restore them.
		if(!fUseCache)
		  fCasheDictionary.clear();		  
	}
	
	
	/**
	 * <p>createEventInstance.</p>
	 *
	 * @param typeName a {@link java.lang.String} object.
	 * @param aEvent a {@link com.mitanex.sdk.Message} object.
	 * @return a {@link java.lang.Object} object.
	 * @throws java.lang.ClassNotFoundException if any.
	 */
	public Object createEventInstance(String typeName, Message aEvent) throws ClassNotFoundException{
		Class requestedClass = retrieveClass(typeName);
	    if(requestedClass == null)
	    	throw new ClassNotFoundException();
	    return createInstance(requestedClass, new Class[] { Message.class }, new Object[] { aEvent });
	}
	
	/**
	 * <p>createExceptionInstance.</p>
	 *
	 * @param typeName a {@link java.lang.String} object.
	 * @param message a {@link java.lang.String} object.
	 * @param unused a boolean.
	 * @return a {@link java.lang.Object} object.
	 */
	public Object createExceptionInstance(String typeName, String message, boolean unused){
		Object result;
		// An activator takes precedence over the cached class, and the message and flag are then
		// not passed to the instance.
		TypeActivator activator = getActivator(typeName); 
		if(activator != null)
          return activator.CreateInstance();		  
        Class classType = retrieveClass(typeName);
        // An unknown name yields null here, while the other factory methods throw
        // ClassNotFoundException.
        if(classType == null) 
        	result = null;
        else 
        	result = createInstance(classType, new Class[] {String.class, boolean.class} , new Object[] {message,unused});	  

	    return result;
	}
	/**
	 * <p>createInstance.</p>
	 *
	 * @param classType a {@link java.lang.Class} object.
	 * @param types a {@link java.lang.Class} object.
	 * @param value a {@link java.lang.Object} object.
	 * @return a {@link java.lang.Object} object.
	 */
	public Object createInstance(Class classType,Class[] types, Object[] value){
		Object result;
		if (types != null) {
			try {
				// Reflection failures, including exceptions raised inside the constructor wrapped
				// by InvocationTargetException, propagate unchecked through rethrow.
				Constructor constructor = classType.getConstructor(types);
				result = constructor.newInstance(value);
			} catch (Throwable e) {
				throw rethrow(e);
			}
		} else{
			try {
				// Class.newInstance needs an accessible no-argument constructor and rethrows that
				// constructor's checked exceptions directly.
				result = classType.newInstance();
			} catch (Throwable e) {
				throw rethrow(e);
			}
		}
		return result;		
	}
	/**
	 * <p>createInstance.</p>
	 *
	 * @param typeName a {@link java.lang.String} object.
	 * @return a {@link java.lang.Object} object.
	 * @throws java.lang.ClassNotFoundException if any.
	 */
	public Object createInstance(String typeName) throws ClassNotFoundException{
		Object result;
		TypeActivator activator = getActivator(typeName); 
		if(activator != null)
          return activator.CreateInstance();	  
        Class classType = retrieveClass(typeName);
        if(classType == null)
        	throw new ClassNotFoundException(typeName); 
        
        result = createInstance(classType, null, null);
        return result;
	}
	/**
	 * <p>creator.</p>
	 *
	 * @param typeName a {@link java.lang.String} object.
	 * @return a {@link java.lang.Class} object.
	 */
	public Class creator(String typeName){	
		Class classType;
		classType = null;
		Iterator iter;
		if (fPackagesDictionary == null)
			return null;
		iter = new ArrayList<String>(fPackagesDictionary).iterator();
		if(iter == null)
		    return null;
		try{
		  // The loop walks a copy of the set taken under its lock, so a concurrent setPackage
		  // call does not disturb it.
		  while (iter.hasNext()){
			  String packageName = String.class.cast(iter.next());
			  try {
                  // Each registered package is tried as a prefix, e.g. package
                  // "com.mitanex.sdk" and type "Foo" give "com.mitanex.sdk.Foo"; the set is
                  // a HashSet, so when several packages hold the same simple name, which one wins
                  // is not fixed.
                  String clazz = ((packageName == null) ? "." : packageName + ".") + ((typeName == null) ? "" : typeName);
				  classType = Class.forName(clazz);
				  break;
			  } catch (ClassNotFoundException e){
	        	  //if error try next package
	          }
		  }
		} finally {
			// The iterator is closed only if it implements Closeable; an IOException from close is
			// rethrown unchecked.
			if (iter instanceof Closeable){
                  Closeable ficloseable = (Closeable)iter;
                  try {
					ficloseable.close();
				} catch (IOException e) {
					throw rethrow(e);
				}
		    }
        }		 
		return classType;
	}
	/**
	 * <p>Property UseCache.</p>
	 *
	 * @return a boolean.
	 */
	public boolean getUseCache(){
		return fUseCache;
	}
	/**
	 * <p>registerClass.</p>
	 *
	 * @param typeName a {@link java.lang.String} object.
	 * @param classType a {@link java.lang.Class} object.
	 */
	public void registerClass(String typeName, Class classType){
		// While the cache is off, registration is silently ignored, so the name can then only be
		// resolved through the package search.
		if(getUseCache() && typeName != null && classType != null)
		  putClassToCache(typeName, classType);
	}
	/**
	 * <p>registerClassWithActivator.</p>
	 *
	 * @param typeName a {@link java.lang.String} object.
	 * @param classType a {@link java.lang.Class} object.
	 * @param activator a {@link com.mitanex.sdk.TypeActivator} object.
	 */
	public void registerClassWithActivator(String typeName, Class classType, TypeActivator activator){
		if(getUseCache() && typeName != null  && classType != null && activator != null) {
		  putClassToCache(typeName, classType);
		  putActivator(typeName, activator);
		}
	}
	/**
	 * <p>Property UseCache.</p>
	 *
	 * @param value a boolean.
	 */
	public void setUseCache(boolean value){
		 setUseCasheProperty(value);
	}

	/**
	 * Throws the given throwable unchanged, without declaring it.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The cast is erased, so the original throwable escapes unchanged and the returned value
		// is never produced; callers write "throw rethrow(e)" only to satisfy flow analysis.
		throw (T) thrown;
	}
}
