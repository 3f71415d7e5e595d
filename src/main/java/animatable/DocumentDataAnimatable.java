/*
 * Keyframed text document data; `createAnimation` passes the stored keyframe list to a
 * `DocumentDataAnimation`, and the static check comes from the base class.
 */
package animatable;

import com.oplus.anim.model.DocumentData;

import app.animation.Keyframe;

import java.util.List;

import keyframe.DocumentDataAnimation;

public class DocumentDataAnimatable extends BaseKeyframeAnimatable<DocumentData, DocumentData> {

  public DocumentDataAnimatable(
      List<Keyframe<DocumentData>> keyframes) {
    super(keyframes);
  }

  @Override public DocumentDataAnimation createAnimation() {
    return new DocumentDataAnimation(keyframes);
  }
}
