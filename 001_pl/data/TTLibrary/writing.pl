% writing.pl - writes a model to its file, as XMI.

:- use_module(library(sgml_write)).

write_model(File, Elements) :-
	mm_xmi(Elements, DOM),
	setup_call_cleanup(open(File, write, Out),
		xml_write(Out, DOM, [layout(true)]),
		close(Out)).
