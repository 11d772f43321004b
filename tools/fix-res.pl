#!/usr/bin/perl
# fix-res.pl RES_DIR -- rewrites, in place, a copy of an AAR's res/ folder so that
# Debian's aapt (aapt1, Android 10) accepts what AAPT2-era libraries ship.
# Called by tools/android-res.sh on target/aar/x/NNN-name/res (never on src/).
#  1. drops configuration folders for API 30+ (values-v31, color-v31, values-v34, ...):
#     they reference framework resources that the API-29 framework-res.apk lacks
#     (@android:color/system_*, android:windowSplashScreen*, ...). At run time the
#     unqualified fall-backs are used instead.
#  2. <macro name="m">v</macro> (AAPT2 only, material >= 1.6): inlines v wherever
#     @macro/m is used and deletes the macro elements.
#  3. <id name="x"/> (AAPT2 short form) -> <item type="id" name="x"/>.
#  4. <dimen name="x">30%</dimen> (fraction in a dimen) -> <item type="dimen" format="fraction">.
#  5. <attr name="android:x" format="..."/> inside a styleable: format removed
#     (aapt1 calls it a redefinition of the framework attribute).
#  6. "@id/x" in non-values XML -> "@+id/x" (aapt1 needs an id to be declared before
#     it is referenced; AAPT2 does not).
use strict; use warnings; use File::Find;
my $dir = shift or die "usage: $0 res-dir\n";

opendir my $dh, $dir or die "$dir: $!";
for my $q (readdir $dh) {
  if ($q =~ /-v(\d+)(?:-|$)/ && $1 >= 30) { system('rm', '-rf', "$dir/$q") == 0 or die; }
}
closedir $dh;

my @files;
find(sub { push @files, $File::Find::name if /\.xml$/ && -f }, $dir);
my (%text, %orig, %macro);
for my $f (@files) { local $/; open my $h, '<', $f or die "$f: $!"; $text{$f} = <$h>; $orig{$f} = $text{$f}; close $h; }
for my $f (grep { m{/values[^/]*/[^/]+$} } @files) {
  while ($text{$f} =~ m{<macro\s+name="([^"]+)"\s*>(.*?)</macro>}gs) { $macro{$1} = $2; }
  $text{$f} =~ s{[ \t]*<macro\s+name="[^"]+"\s*>.*?</macro>[ \t]*\n?}{}gs;
}
for my $f (@files) {
  my $t = $text{$f};
  for (1 .. 5) {    # macros may point at macros
    last unless $t =~ /\@macro\//;
    $t =~ s{\@macro/([A-Za-z0-9_.]+)}{exists $macro{$1} ? $macro{$1} : "\@macro/$1"}ge;
  }
  if ($f =~ m{/values[^/]*/[^/]+$}) {
    $t =~ s{<id\s+name="([^"]+)"\s*/>}{<item type="id" name="$1"/>}g;
    $t =~ s{<id\s+name="([^"]+)"\s*>\s*</id>}{<item type="id" name="$1"/>}g;
    $t =~ s{<dimen\s+name="([^"]+)"\s*>\s*(-?[0-9.]+%p?)\s*</dimen>}{<item name="$1" type="dimen" format="fraction">$2</item>}g;
    $t =~ s{(<attr\b[^>]*?\bname="android:[^"]+"[^>]*?>)}{ my $a = $1; $a =~ s/\s+format="[^"]*"//; $a }ge;
  } else {
    $t =~ s{"\@id/}{"\@+id/}g;
  }
  if ($t ne $orig{$f}) { open my $h, '>', $f or die "$f: $!"; print $h $t; close $h; }
}
