/*
 * Glide decoder that accepts every input stream, parses it as an SVG document with AndroidSVG and
 * wraps the result in a SimpleResource.
 */
package app.ui;

import java.io.IOException;
import java.io.InputStream;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.SimpleResource;
import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;

public final class SvgStreamDecoder implements ResourceDecoder<InputStream, SVG> {
   @Override
   public final boolean handles(InputStream source, Options options) {
      return true;
   }

   @Override
   public final Resource<SVG> decode(InputStream source, int width, int height, Options options) throws IOException {
      InputStream stream = source;

      SVG svg;
      try {
         svg = SVG.getFromInputStream(stream);
      } catch (SVGParseException e) {
         // Parse errors become an IOException, the checked type the decode signature allows, with
         // the parse exception kept as the cause.
         throw new IOException("Cannot load SVG from stream", e);
      }

      return new SimpleResource<>(svg);
   }
}
