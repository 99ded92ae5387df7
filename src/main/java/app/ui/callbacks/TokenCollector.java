/*
 * Rx consumer that appends each received token's access token to the list given at construction.
 * The activity argument is not kept.
 */
package app.ui.callbacks;

import com.pelmezo.android.fullcloud.MainActivity;
import com.pelmezo.android.fullcloud.parser.model.MDTToken;

import java.util.List;

import rx.functions.Action1;

public class TokenCollector implements Action1 {
   private final List<String> tokens;

   public TokenCollector(MainActivity activity, List<String> tokens) {
      this.tokens = tokens;
   }

   public void call(Object tokenRef) {
      MDTToken token = (MDTToken)tokenRef;
      token.getAccessToken();
      token.getEmail();
      this.tokens.add(token.getAccessToken());
   }
}
