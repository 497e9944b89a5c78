/*
 * Groups ways of finding an image for a board object: each ImageStrategy can name an image and try
 * to produce it, and CompositeStrategy tries a list of them in order and caches the first image
 * found in the controller's image holder. The nested classes are inner, not static, so they can
 * only be created through an FNEImageStrategy instance.
 */
package gub.plugins.game.fne.gp;

import gub.GameBoardController;
import gub.Util;

import java.awt.Image;
import java.util.List;

public class FNEImageStrategy {

	interface ImageStrategy<AttributeType, ControllerType extends GameBoardController> {
		public Image getImage(int angle, AttributeType modalObject, ControllerType controller);
		public String getImageName(AttributeType modalObject, ControllerType controller);
	}
	
	public class CompositeStrategy<AttributeType, ControllerType extends GameBoardController> implements ImageStrategy<AttributeType, ControllerType> {
		List<ImageStrategy> strategies;
		
		@Override
		public Image getImage(int angle, AttributeType modalObject, ControllerType controller) {
			String imageName = "";
			// With strategies named "a" and "b" where "a" yields nothing, the first pass caches
			// nothing, the second removes the "a" entry, and an image found for "b" is cached
			// under "b".
			for (ImageStrategy strategy : strategies){
				String newImageName = strategy.getImageName(modalObject, controller);
				if (!imageName.equals("") && !imageName.equals(newImageName)) // purge previous image
						controller.getImageHolder().remove(imageName);
				if (!imageName.equals(newImageName)){
					imageName = newImageName;
					// A name already holding an image in the holder returns it without asking the
					// strategy.
					if (controller.getImageHolder().get(imageName) != null) // already loaded.
						return (Image) controller.getImageHolder().get(imageName);
				}
				Image image = strategy.getImage(angle, modalObject, controller);
				// A null image means this strategy could not supply one, so the loop moves to the
				// next; the whole call returns null only if every strategy fails.
				if (image != null){
					controller.getImageHolder().put(imageName, image);
					return image;
				}
			}
			return null;
		}

		@Override
		public String getImageName(AttributeType modalObject,
				ControllerType controller) {
			// The composite reports its first strategy's name, or an empty string when the list is
			// empty.
			if (strategies.size() == 0) return "";
			return strategies.get(0).getImageName(modalObject, controller);
		}
		
	}
	
	
	/**
	 * Make a Strategy wrapper object for the library.
	 *
	 */
	public class LibraryStrategy<AttributeType, ControllerType extends GameBoardController> implements ImageStrategy<AttributeType, ControllerType> {
		private String imageName;
		
		
		/**
		 * The no-argument form uses an empty name.
		 */
		public LibraryStrategy(){this("");}
		public LibraryStrategy(String imageName){
			this.imageName = imageName;
		}
		
		@Override
		public Image getImage(int angle, AttributeType modalObject, ControllerType controller) {
			// The image is looked up in the library under the game plugin's id; an absent image,
			// or any Throwable while loading, yields null so a CompositeStrategy can move on.
			if (Util.existsInLibrary(controller.getGamePlugin().getPluginId(), imageName)){
				try {
					return Util.loadLibraryImage(controller.getGamePlugin().getPluginId(), imageName).getImage();
				} catch (Throwable t){ t.printStackTrace(); return null;}
			}
			else return null;
		}
		public String getImageName(AttributeType attribute, ControllerType controller){ return imageName;}
		
	}
	
	/**
	 * Like the library strategy, but looks the image up under a "~" prefixed name.
	 */
	public class PluginDirectoryStrategy<AttributeType, ControllerType extends GameBoardController> implements ImageStrategy<AttributeType, ControllerType> {
		private String imageName;
		
		public PluginDirectoryStrategy(){this("");}
		public PluginDirectoryStrategy(String imageName){this.imageName = imageName;}
		
		@Override
		public Image getImage(int angle, AttributeType modalObject, ControllerType controller) {
			// getImageName still reports the name without the "~", so "ship" is loaded as "~ship"
			// but cached under "ship".
			if (Util.existsInLibrary(controller.getGamePlugin().getPluginId(), "~"+imageName)){
				try {
					return Util.loadLibraryImage(controller.getGamePlugin().getPluginId(), "~"+imageName).getImage();
				} catch (Throwable t){ t.printStackTrace(); return null;}
			}
			else return null;
		}
		public String getImageName(AttributeType attribute, ControllerType controller){ return imageName;}
		
	}
}
