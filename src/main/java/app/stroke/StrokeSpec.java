/*
 * Holds the settings of one stroke: animatable color, width, opacity and dash offset, a dash
 * pattern list, cap and join styles, miter limit, and a hidden flag. createContent turns the spec
 * into a StrokeContent for a given drawable and layer, handing over this object so the content
 * reads its settings through the getters. The nested enums convert cap and join styles to
 * android.graphics.Paint equivalents.
 */
package app.stroke;

import android.graphics.Paint;

import androidx.annotation.Nullable;

import app.animatable.AnimatableColorValue;
import app.animatable.AnimatableFloatValue;
import app.animatable.AnimatableIntegerValue;
import app.content.Content;
import app.content.StrokeContent;
import app.layer.Layer;

import com.airbnb.lottie.LottieDrawable;

import java.util.List;

public class StrokeSpec implements ContentModel {
  private final AnimatableColorValue color;
  /**
   * May be null; getWidth returns it unchanged, so callers must handle a missing width.
   */
  @Nullable
  private final AnimatableFloatValue width;
  private final List<AnimatableFloatValue> dashPattern;
  private final AnimatableIntegerValue opacity;
  private final String name;
  private final AnimatableFloatValue offset;
  private final LineCap lineCap;
  private final float miterLimit;
  private final LineJoin lineJoin;
  private final boolean hidden;

  public StrokeSpec(
      String name,
      @Nullable AnimatableFloatValue width,
      List<AnimatableFloatValue> dashPattern,
      AnimatableColorValue color,
      AnimatableIntegerValue opacity,
      AnimatableFloatValue offset,
      LineCap lineCap,
      LineJoin lineJoin,
      float miterLimit,
      boolean hidden) {
    this.name = name;
    this.width = width;
    this.dashPattern = dashPattern;
    this.color = color;
    this.opacity = opacity;
    this.offset = offset;
    this.lineCap = lineCap;
    this.lineJoin = lineJoin;
    this.miterLimit = miterLimit;
    this.hidden = hidden;
  }

  @Override
  public Content createContent(LottieDrawable drawable, Layer layer) {
    // Each call builds a new StrokeContent that holds a reference to this spec rather than copies
    // of its values.
    return new StrokeContent(drawable, layer, this);
  }

  public LineCap getLineCap() {
    return lineCap;
  }

  public AnimatableColorValue getColor() {
    return color;
  }

  public AnimatableFloatValue getWidth() {
    return width;
  }

  public LineJoin getLineJoin() {
    return lineJoin;
  }

  public List<AnimatableFloatValue> getDashPattern() {
    return dashPattern;
  }

  public float getMiterLimit() {
    return miterLimit;
  }

  public String getName() {
    return name;
  }

  public AnimatableIntegerValue getOpacity() {
    return opacity;
  }

  public AnimatableFloatValue getOffset() {
    return offset;
  }

  public boolean isHidden() {
    return hidden;
  }

  public enum LineCap {
    BUTT,
    ROUND,
    UNKNOWN;

    public Paint.Cap toPaintCap() {
      switch (this) {
        case BUTT:
          return Paint.Cap.BUTT;
        case ROUND:
          return Paint.Cap.ROUND;
        // UNKNOWN and any unlisted value fall through to Paint.Cap.SQUARE, so every constant maps
        // to a non-null cap.
        case UNKNOWN:
        default:
          return Paint.Cap.SQUARE;
      }
    }
  }

  public enum LineJoin {
    MITER,
    ROUND,
    BEVEL;

    public Paint.Join toPaintJoin() {
      switch (this) {
        case BEVEL:
          return Paint.Join.BEVEL;
        case MITER:
          return Paint.Join.MITER;
        case ROUND:
          return Paint.Join.ROUND;
      }
      // Each constant is handled above; this return exists because Java does not treat a switch
      // over an enum as exhaustive for a return.
      return null;
    }
  }
}
