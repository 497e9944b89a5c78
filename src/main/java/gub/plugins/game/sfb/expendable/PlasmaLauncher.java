/*
 * Models one plasma launcher. It holds a PPT total and remaining count, the ExpendableTypeDef it
 * is loaded with, and an inherited ammo list that is filled on first use. The box type leads
 * through ExpendableBoxDef to an ExpendableType, whose speeds, container types and package types
 * are combined into ammo entries and launch options. selectPlasmaKind searches the ammo list to
 * choose the load, and launch may spend a PPT and clear that load.
 */
package gub.plugins.game.sfb.expendable;

import gub.plugins.game.fc.expendable.ContainerType;
import gub.plugins.game.sfb.SSD;

import java.util.List;
import java.util.Vector;

public class PlasmaLauncher extends ExpendableBox {
    static final long serialVersionUID = 2840111211420634036L;

    public static final String STANDARD      = "Standard";
    public static final String ECP           = "ECP";
    public static final String PSEUDO        = "Pseudo";
    public static final String ENVELOPED     = "Envelope";
    
    public static final String PLASMA_F       = "Plasma-F";
    public static final String PLASMA_G       = "Plasma-G";
    public static final String PLASMA_S       = "Plasma-S";
    public static final String PLASMA_R       = "Plasma-R";
    public static final String ROLLING_DELAY  = "Rolling Delay";
    
    public static final int PLASMA_G_SIZE = 20;
    public static final int PLASMA_F_CONTAINER_SIZE = 20;
    public static final int PLASMA_G_CONTAINER_SIZE = 25;
    public static final int ROLLING_DELAY_CONTAINER_SIZE = 1;
    
    /**
     * The current load, or null when empty. addExpendable, setExpendable, setLoadedWith and
     * selectPlasmaKind set it, and launch clears it.
     */
    ExpendableTypeDef loaded;
    int total;
    /**
     * Counts down only through launch or setNumPptsLeft. launch never takes it below zero, but
     * setNumPptsLeft stores any value.
     */
    int numLeft;
    
    public PlasmaLauncher(int boxType, String designator, int total, int numLeft) {
        super(boxType, designator);
        this.total = total;
        this.numLeft = numLeft;
    }
    
    public String getDesignator() {
        return designator;        
    }

    public int getTotalPpts() {
        return total;
    }
    
    public int getNumPptsLeft() {
        return numLeft;
    }
    
    public void setNumPptsLeft(int num) {
        this.numLeft = num;
    }
    
    /**
     * A null type or a null package list does nothing. A PPT is spent only for a PSEUDO or ECP
     * package while some remain, so 1 becomes 0 and then stays 0. The load is cleared only when
     * the launched type equals it.
     */
    public void launch(ExpendableTypeDef type) {
        if(type == null) {
            return;
        }
        
        Vector packages = type.getPackages(); 
        if(packages == null) {
            return;
        }
        
        if((packages.contains(PSEUDO) || packages.contains(ECP)) && numLeft > 0){
            numLeft--;
        }
                
        if((loaded != null) && (loaded.equals(type))) {
            loaded = null;
        }
    }
    
    /**
     * Looks up the loaded definition's container name in this box's expendable type and returns
     * that container's size. A missing load, box definition, type or container gives 0.
     */
    public float getTotalSizeUsed() {
        ExpendableTypeDef length = getLoadedWith();
        if(length == null) {
            return 0;
        }
        ExpendableBoxDef boxDef = ExpendableBoxDef.getDefinition(getBoxType());
        if(boxDef == null) {
            return 0;
        }
        ExpendableType type = ExpendableType.getType(boxDef.getExpendableType());
        if(type == null) {
            return 0;
        }
        ContainerType container = type.getContainerType(length.getContainerType());
        if(container != null) {
            return container.getSize();
        }
        return 0;
    }
    
    public void addExpendable(ExpendableTypeDef exp) {
        // Every addition made here also becomes the load.
        super.addExpendable(exp);
        setLoadedWith(exp);
    }
    
    public ExpendableTypeDef getExpendable(int num) {
        return (ExpendableTypeDef)ammo.elementAt(num);
    }

    public void setExpendable(int num, ExpendableTypeDef exp) {
        super.setExpendable(num, exp);
        setLoadedWith(exp);
    }
    
    public ExpendableTypeDef getLoadedWith() {
        return loaded;
    }
    
    public ExpendableTypeDef getLoadedWithExpendable() {
        return loaded;
    }
    
    public void setLoadedWith(ExpendableTypeDef exp) {
        loaded = exp;
    }
    
    /**
     * Builds the options that can be fired now. This includes STANDARD-package options for fitting
     * containers at every speed, the current load if it is not already listed, and PSEUDO and ECP
     * options while PPTs remain.
     */
    public Vector getAvailableToLaunch() {
    	Vector ret = new Vector();
    	ContainerType current = null;
    	PackageType standard = null;
    	boolean found = false;
    	boolean stdAlwaysAvailable = true;
    	
    	ExpendableBoxDef box = ExpendableBoxDef.getDefinition(getBoxType());
    	if(box == null) {
    		return ret;
    	}
    	
    	ExpendableType exp = ExpendableType.getType(box.getExpendableType());
    	if(exp == null) {
    		return ret;
    	}
    	
    	Vector speeds = exp.getSpeeds();
    	Vector containers = exp.getContainerTypes();
    	Vector packages = exp.getPackageTypes();
    	
    	// If no package is named STANDARD, no standard options are produced.
    	for(int i = 0; i < packages.size(); i++) {
    		PackageType pack = (PackageType) packages.elementAt(i);
    		if(pack.getName().equals(STANDARD)) {
    			standard = pack;
    			break;
    		}
    	}
    	
    	// current stays null when nothing is loaded or when the loaded container name matches none
    	// of this type's containers.
    	if(loaded != null) {
    		for(int i = 0; i < containers.size(); i++) {
    			ContainerType container = (ContainerType)containers.elementAt(i);
    			if(container.getName().equals(loaded.getContainerType())) {
    				current = container;
    				break;
    			}
    		}
    		if(current != null) {
    			// When a load is present whose container is not named STANDARD, the standard
    			// options are skipped entirely.
    			if(!current.getName().equals(STANDARD)) {
    				stdAlwaysAvailable = false;
    			}
    		}
    	}

    	if(standard != null && stdAlwaysAvailable) {
    		for(int i = 0; i < containers.size(); i++) {
    			ContainerType container = (ContainerType) containers.elementAt(i);
    			if(container.getSize() > box.getSize()) {
    				continue;
    			}
    			
    			// With a loaded container of size 20 in a box of size 25, only containers sized 20
    			// to 25 are offered.
    			if(current != null && container.getSize() < current.getSize()) {
    				continue;
    			}
    			
    			Vector thisPackage = new Vector();
    			thisPackage.addElement(standard.getName());
    			
    			for(int j = 0; j < speeds.size(); j++) {
    				SpeedType speed = (SpeedType) speeds.elementAt(j);
    				ExpendableTypeDef newExp = new ExpendableTypeDef(container.getName(), speed.getName(), thisPackage);
    				
    				// found records that the load is already offered, so it is not appended a
    				// second time below.
    				if(newExp.equals(loaded)) {
    					found = true;
    				}

    				ret.addElement(newExp);
    			}
    		}
    	}

    	// A loaded ROLLING_DELAY container is never appended as an option by itself.
    	if(!found && current != null && !current.getName().equals(ROLLING_DELAY)) {
    		ret.addElement(loaded);
    	}
    	
    	// PSEUDO and ECP options need a PPT left and a container whose size equals the box size
    	// exactly, not merely one that fits.
    	if(numLeft > 0) {
    		for(int k = 0; k < containers.size(); k++) {
    			ContainerType container = (ContainerType) containers.elementAt(k);
    			if(container.getSize() != box.getSize()) {
    				continue;
    			}
    			
    			for(int j = 0; j < packages.size(); j++) {
    				PackageType pack = (PackageType) packages.elementAt(j);
    				
    				if(pack.getName().equals(PSEUDO) || pack.getName().equals(ECP)) {
    					Vector thisPackage = new Vector();
    					thisPackage.addElement(pack.getName());
    					
    					for(int i = 0; i < speeds.size(); i++) {
    						SpeedType speed = (SpeedType) speeds.elementAt(i);
    						ExpendableTypeDef newExp = new ExpendableTypeDef(container.getName(), speed.getName(), thisPackage);
    						ret.addElement(newExp);
    					}
    				}
    			}
    		}
    	}
    	
    	return ret;
    }
    
    public Vector getAmmo() {
        // Called only so that the list is built when it is empty.
        getNumOfExpendables();
        return super.getAmmo();
    }

    public int getNumOfExpendables() {
        // An empty list triggers buildAmmoList. If the definitions cannot be found, it stays
        // empty, and every later call tries again.
        if(super.getNumOfExpendables() > 0) {
            return super.getNumOfExpendables();
        }
        buildAmmoList();
        return super.getNumOfExpendables();
    }
    
    public int getLauncherSize() {
        // Returns -1 for an unknown box type. Otherwise the size is truncated to an int.
        ExpendableBoxDef def = ExpendableBoxDef.getDefinition(getBoxType());
        if(def == null) {
            return -1;
        }
        return (int)def.getSize();
    }
    
    /**
     * Adds one entry for every fitting container, package and speed. PSEUDO and ECP are left out
     * here and appear only in getAvailableToLaunch. ENVELOPED is skipped on PLASMA_F and
     * ROLLING_DELAY containers. A ROLLING_DELAY container with STANDARD is listed with an empty
     * package name.
     */
    protected void buildAmmoList() {
        ExpendableBoxDef def = ExpendableBoxDef.getDefinition(getBoxType());
        if(def == null) {
        	System.err.println("Plasma: def = null, boxType = " + getBoxType());
            return;
        }
        ExpendableType exp = ExpendableType.getType(def.getExpendableType());
        if(exp == null) {
        	System.err.println("Plasma: type = null, expType = " + def.getExpendableType());
            return;
        }
        Vector speeds = exp.getSpeeds();
        Vector containers = exp.getContainerTypes();
        Vector packages = exp.getPackageTypes();
        for(int i = 0; i < containers.size(); i++) {
            ContainerType cont = (ContainerType)containers.elementAt(i);
            // Containers larger than the box are skipped, while smaller ones are kept.
            if(cont.getSize() > def.getSize()) {
                continue;
            }
            for(int j = 0; j < packages.size(); j++) {
                PackageType pack = (PackageType)packages.elementAt(j);
                if(pack.getName().equals(PSEUDO) || pack.getName().equals(ECP)) {
                	continue;
                }
                if((cont.getName().equals(PLASMA_F) || cont.getName().equals(ROLLING_DELAY)) && pack.getName().equals(ENVELOPED)) {
                	continue;
                }
                Vector thisPackage = new Vector();
                if(cont.getName().equals(ROLLING_DELAY) && pack.getName().equals(STANDARD)) {
                	thisPackage.addElement("");
                }
                else {
                	thisPackage.addElement(pack.getName());
                }
                for(int k = 0; k < speeds.size(); k++) {
                    SpeedType speed = (SpeedType)speeds.elementAt(k);
                    super.addExpendable(new ExpendableTypeDef(cont.getName(), speed.getName(), thisPackage));
                }
            }
        }
    }

    /* Loads this launcher with the ammo matching the given kind;
     * returns whether a match was found.
     */
    public boolean selectPlasmaKind(String kind, String parent) {
    	// A null parent falls back to this box type's kind name as the container to match. For
    	// ROLLING_DELAY, the first entry with that container is loaded whatever its packages. For
    	// any other kind, the first entry whose container equals name and whose packages include
    	// kind is loaded. For example, kind ENVELOPED with parent PLASMA_G picks the first
    	// Plasma-G entry listing Envelope.
    	String designParent = SSD.getKindName(getBoxType());
    	// If the list is empty, getAmmo builds it without changing the load.
    	List ammo = getAmmo();
    	String name = parent!=null? parent:designParent;
    	for (int i = 0; i < ammo.size(); i++) {
    		ExpendableTypeDef ammoTypeDef = (ExpendableTypeDef)ammo.get(i);
    		// just load the rolling delay plasma
    		if (ammoTypeDef.getContainerType().equals(kind) && kind.equals(ROLLING_DELAY)) {
    			setLoadedWith(ammoTypeDef);
    			return true;
    		}
    		if (ammoTypeDef.getContainerType().equals(name) && !kind.equals(ROLLING_DELAY) ) {
    			List packs = ammoTypeDef.getPackages();
    			for (int j = 0; j < packs.size(); j++) {
    				String pack = (String) packs.get(j);
    				if (pack.equals(kind)) {
    					setLoadedWith(ammoTypeDef);
    					return true;
    				}
    			}
    		}
    	}
    	return false;
    }


}
