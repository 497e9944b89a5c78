/*
 * Holds a chart's id and name with either a data matrix or an image path; the constructor used
 * decides which one is set, and isImageChart tests the path.
 */
package gub.charts;

import pd.pfranz.matrix.Matrix;

public class Chart
{
   protected String id;
   protected String name;
   protected Matrix matrix;
   protected String imagePath;

   public Chart(String id, String name, Matrix data)
   {
      this.name = name;
      this.id = id;
      this.matrix = data;
   }

   public Chart(String id, String name, String imagePath)
   {
      this.name = name;
      this.id = id;
      this.imagePath = imagePath;
   }
   public Chart()
   {
   }

   public Matrix getMatrix()
   {
      return matrix;
   }
   public String getName()
   {
      return name;
   }
   public String getId()
   {
      return id;
   }
   public String getImagePath()
   {
      return imagePath;
   }
   /**
    * A chart built from a matrix leaves the path null, so it reports false here.
    */
   public boolean isImageChart()
   {
      return (imagePath != null);
   }
}
